/*
 * Holds one picture chosen for a feedback post, together with its compression and upload progress,
 * and can pass between components through a Parcel. Each new item takes a process-wide id from an
 * atomic counter. The Parcel round trip carries every field, including id and state, so the copy
 * keeps them. copyFrom moves upload progress from another item onto this one, while this item's
 * own file fields stay as they are.
 */
package com.welvalor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A picked picture and its upload state: 0 pending, 1 uploading, 2 uploaded, 3 failed.
 * Two items are equal when their paths are, so copies from a Parcel match the originals.
 */
public class ImageItem implements Parcelable {

    /**
     * The counter starts at 1 and getAndIncrement is atomic, so items built on different threads
     * still get distinct ids. Ids start again from 1 in a new process.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private long id;
    private String path;
    private String name;
    private long dateAdded;
    private String thumbnailPath;
    private String compressedPath;
    private String serverId;
    private int progress;
    private int state;

    public ImageItem(String path, String name, long dateAdded, String thumbnailPath) {
        this.id = NEXT_ID.getAndIncrement();
        this.path = path;
        this.name = name;
        this.dateAdded = dateAdded;
        this.thumbnailPath = thumbnailPath;
    }

    protected ImageItem(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        dateAdded = in.readLong();
        thumbnailPath = in.readString();
        compressedPath = in.readString();
        serverId = in.readString();
        progress = in.readInt();
        state = in.readInt();
    }

    /**
     * Copies id, state, progress, server id and compressed path, but not path, name, date or
     * thumbnail. This item keeps its own picture and takes over the other item's upload identity.
     */
    public void copyFrom(ImageItem other) {
        id = other.id;
        state = other.state;
        progress = other.progress;
        serverId = other.serverId;
        compressedPath = other.compressedPath;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPending() {
        return state == 0;
    }

    public boolean isUploading() {
        return state == 1;
    }

    public boolean isUploaded() {
        return state == 2;
    }

    @Override
    public boolean equals(Object o) {
        // Id, state and progress play no part here, so two separately built items for the same
        // file path are equal.
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path alone to match equals, so equal items land in the same hash bucket.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them. Changing one
        // order without the other shifts every later field.
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(dateAdded);
        dest.writeString(thumbnailPath);
        dest.writeString(compressedPath);
        dest.writeString(serverId);
        dest.writeInt(progress);
        dest.writeInt(state);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
