// Stand-in for Cloud Firestore's read source (Firebase is not served by any registry here).
package com.google.firebase.firestore;

public enum Source { DEFAULT, SERVER, CACHE }
