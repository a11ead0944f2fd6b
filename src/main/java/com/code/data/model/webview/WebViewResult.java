/*
 * Holds one scraped item with plain getters and setters and no logic; results nest into a tree
 * through children. Every field but url starts at its Java default (null, 0 or false).
 */
package com.code.data.model.webview;

import java.util.List;

/**
 * One media item found by a scrape: what the parser script reports as JSON (read with Gson, so the
 * field names are the JSON keys) or what the data stores build from a resource URL or an HLS
 * playlist. Children are the variants of a master playlist or the items of a gallery.
 */
public class WebViewResult {

    private String id;
    /**
     * Starts empty rather than null, so a result that never gets a url still returns a non-null
     * string; only setUrl(null) or an explicit JSON null makes it null.
     */
    private String url = "";
    private String thumb;
    private String title;
    private String parentTitle;
    private String description;
    private String mediaUrl;
    private String resolution;
    /**
     * Ints defaulting to 0, so a result Gson reads without width or height reports 0 for them.
     */
    private int width;
    private int height;
    private long bandwidth;
    private long duration;
    /**
     * Gson matches these flags by field name, so the JSON keys keep the is prefix (isVideo,
     * isLiveStream) while the setters drop it (setVideo, setLiveStream).
     */
    private boolean isVideo;
    private boolean isAudio;
    private boolean isLiveStream;
    private boolean isMasterPlaylist;
    private boolean isResolutionVariants;
    private boolean isYoutube;
    private boolean isEmbedded;
    private boolean regionDownloadable;
    /**
     * Null until set, not an empty list, so readers must check for null before iterating.
     */
    private List<WebViewResult> children;
    /**
     * Transient, so Gson, which skips transient fields by default, never fills it from JSON nor
     * writes it; only setError sets it.
     */
    private transient Throwable error;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getParentTitle() { return parentTitle; }
    public void setParentTitle(String parentTitle) { this.parentTitle = parentTitle; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getMediaUrl() { return mediaUrl; }
    public void setMediaUrl(String mediaUrl) { this.mediaUrl = mediaUrl; }

    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public long getBandwidth() { return bandwidth; }
    public void setBandwidth(long bandwidth) { this.bandwidth = bandwidth; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public boolean isVideo() { return isVideo; }
    public void setVideo(boolean video) { isVideo = video; }

    public boolean isAudio() { return isAudio; }
    public void setAudio(boolean audio) { isAudio = audio; }

    public boolean isLiveStream() { return isLiveStream; }
    public void setLiveStream(boolean liveStream) { isLiveStream = liveStream; }

    public boolean isMasterPlaylist() { return isMasterPlaylist; }
    public void setMasterPlaylist(boolean masterPlaylist) { isMasterPlaylist = masterPlaylist; }

    public boolean isResolutionVariants() { return isResolutionVariants; }
    public void setResolutionVariants(boolean resolutionVariants) { isResolutionVariants = resolutionVariants; }

    public boolean isYoutube() { return isYoutube; }
    public void setYoutube(boolean youtube) { isYoutube = youtube; }

    public boolean isEmbedded() { return isEmbedded; }
    public void setEmbedded(boolean embedded) { isEmbedded = embedded; }

    /**
     * Named get rather than is, unlike the other flags; Gson still uses the field name
     * regionDownloadable as the key.
     */
    public boolean getRegionDownloadable() { return regionDownloadable; }
    public void setRegionDownloadable(boolean regionDownloadable) { this.regionDownloadable = regionDownloadable; }

    public List<WebViewResult> getChildren() { return children; }
    /**
     * Stores the caller's list itself and getChildren hands it back uncopied, so changes made to
     * that list through either side show in the result.
     */
    public void setChildren(List<WebViewResult> children) { this.children = children; }

    public Throwable getError() { return error; }
    public void setError(Throwable error) { this.error = error; }
}
