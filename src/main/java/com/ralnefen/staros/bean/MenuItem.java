/*
 * Holds resource ids for one menu entry: its text, icon and tip.
 */
package com.ralnefen.staros.bean;

public class MenuItem {
  public int tv;
  public int iv;
  public int tv_tip;
}
