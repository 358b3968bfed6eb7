/*
 * Holds the screen's width and height in pixels and its density, with a toString for logging.
 */
package com.dortara.stb.tool;

/**
 * The screen's size in pixels and its density.
 */
public class DeviceSize {
    public int deviceWidth;
    public int deviceHeight;
    public float density;

    @Override
    public String toString() {
        return "deviceWidth: " + deviceWidth + " deviceHeight: " + deviceHeight + " density: " + density;
    }
}
