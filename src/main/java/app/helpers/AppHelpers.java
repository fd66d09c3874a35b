/*
 * Holds one shared DateFormatter, DialogHelper and CommonUtils, created when the class is first
 * initialised and reached through static fields across the app.
 */
package app.helpers;

import app.dialog.DialogHelper;
import app.format.CommonUtils;
import app.format.DateFormatter;

public class AppHelpers {
    public static  DateFormatter dates;
    public static  DialogHelper dialogs;
    public static CommonUtils common;

    static  {
        dates =  new DateFormatter();
        dialogs = new DialogHelper();
        common = new CommonUtils();
    }
}
