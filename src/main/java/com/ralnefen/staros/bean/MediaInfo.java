/*
 * A mutable row with public fields and matching getters and setters; every column, including id
 * and duration, is kept as a String.
 */
package com.ralnefen.staros.bean;

/** One row of the media playlist (table media of media.db). */
public class MediaInfo {

    public String id;
    public String name;
    public String path;
    /**
     * Kept as text; this class does not parse it.
     */
    public String duration;
    /**
     * DisplayVideoPictureAdapter shows this value below the name.
     */
    public String type;

    public MediaInfo() {
    }

    /**
     * The arguments follow the field order: id, name, path, duration, type.
     */
    public MediaInfo(String id, String name, String path, String duration, String type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
