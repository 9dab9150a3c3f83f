/*
 * Holds the resource ids for one mode card: its name, large and small images, two text blocks, and
 * the select and setting labels. All fields are set once, in the constructor, and are only read
 * afterwards.
 */
package com.ralnefen.staros.bean;

public class ModeContent {
  private int modeId;
  public int getModeId() {
    return modeId;
  }

  public int getBigImageId() {
    return bigImageId;
  }

  public int getSmallImageId() {
    return smallImageId;
  }

  public int getForTextId() {
    return forTextId;
  }

  public int getFunctonTextId() {
    return functonTextId;
  }

  public int getSelectId() {
    return selectId;
  }

  public int getSettingId() {
    return settingId;
  }

  private int bigImageId;
  private int smallImageId;
  private int forTextId;
  private int functonTextId;
  private int selectId;
  private int settingId;

  /**
   * Arguments go in the order of the fields they set. All are int ids, so a swapped pair still
   * compiles and shows the wrong resource.
   */
  public ModeContent(int modeId, int bigImageId, int smallImageId, int forTextId, int functonTextId, int selectId, int settingId) {
    this.modeId = modeId;
    this.bigImageId = bigImageId;
    this.smallImageId = smallImageId;
    this.forTextId = forTextId;
    this.functonTextId = functonTextId;
    this.selectId = selectId;
    this.settingId = settingId;
  }
}
