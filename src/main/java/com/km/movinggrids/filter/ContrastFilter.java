/*
 * Tone-curve filter: each value is scaled by brightness, then stretched about 0.5 by contrast;
 * both setters clear the inherited tablesBuilt flag.
 */
package com.km.movinggrids.filter;

public class ContrastFilter extends TableFilter {

    private float brightness = 1.0f;
    private float contrast = 1.0f;

    public ContrastFilter() {
    }

    @Override
    public String toString() {
        return "Colors/Contrast...";
    }

    @Override
    protected float curve(float value) {
        // For example, 0.75 with brightness 1 and contrast 2 gives 0.25*2+0.5 = 1.0.
        return (value * this.brightness - 0.5f) * this.contrast + 0.5f;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        this.tablesBuilt = false;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        this.tablesBuilt = false;
    }

}
