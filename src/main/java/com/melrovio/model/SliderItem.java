/*
 * Holds three String fields with bean-style getters and setters and no validation.
 */
package com.melrovio.model;

public class SliderItem {
    private String slider, slider_type, slider_id;

    public SliderItem(){    }

    /**
     * Parameter order is slider, slider_id, slider_type, unlike the field declaration order, so
     * positional callers must follow this signature.
     */
    public SliderItem(String slider, String slider_id, String slider_type) {
        this.slider = slider;
        this.slider_id = slider_id;
        this.slider_type = slider_type;

    }

    public String getSlider() {
        return slider;
    }

    public String getSlider_id() {
        return slider_id;
    }

    public String getSlider_type() {
        return slider_type;
    }

    public void setSlider(String slider) {
        this.slider = slider;
    }

    public void setSlider_id(String slider_id) {
        this.slider_id = slider_id;
    }

    public void setSlider_type(String slider_type) {
        this.slider_type = slider_type;
    }
}
