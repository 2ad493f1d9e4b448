/*
 * Holds four int values, accuracy, boundary, focus and velocity, each 0 until set, through plain
 * getters and setters with no checks; the same four names are also fields of DrillValueBean.
 */
package com.bralaro.bean.soccer;

public class StatBean {

  private int boundary;

  public int getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(int accuracy) {
    this.accuracy = accuracy;
  }

  public int getBoundary() {
    return boundary;
  }

  public void setBoundary(int boundary) {
    this.boundary = boundary;
  }

  public int getFocus() {
    return focus;
  }

  public void setFocus(int focus) {
    this.focus = focus;
  }

  public int getVelocity() {
    return velocity;
  }

  public void setVelocity(int velocity) {
    this.velocity = velocity;
  }

  private int focus;

  private int velocity;
  private int accuracy;
}
