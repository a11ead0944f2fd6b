/*
 * Holds a site's scrape settings for the WebView; it does no parsing itself, and media sources
 * fill it through setters. Collections and scripts start empty, not null, so readers can use them
 * without a null check unless a setter stores null; setters keep the caller's collection itself,
 * not a copy.
 */
package com.code.data.scrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How one site is scraped in a WebView, built by the media sources from a (decrypted)
 * ContentSelector: the parser scripts run on page events, the resources to watch, the files to
 * block, the URL rewrite rules, the URL parts that mean an error page, the user agent choice and
 * the script delays.
 */
public class ContentParser {

    private String script = "";
    private String webviewScript = "";
    /**
     * TwitchDataStore.createParser sets neither this, the two blacklists nor the three page-event
     * fields, so a Twitch parser keeps the defaults declared here.
     */
    private String webViewScriptJson = "";
    private List<String> blacklistFiles = new ArrayList<>();
    private List<String> blacklistJsonFiles = new ArrayList<>();
    private List<String> urlErrors = new ArrayList<>();
    private List<String> watchResources = new ArrayList<>();
    private Map<String, String> urlConverter = new HashMap<>();
    /**
     * Typed HashMap, unlike urlConverter, so the setter accepts only HashMaps; createParser passes
     * an empty HashMap when the selector has no cvEx or deserializing gives null.
     */
    private HashMap<String, HashMap<String, String>> urlConverterExtra = new HashMap<>();
    /**
     * Starts true while useWSJNPageEvent starts false, so a parser that sets neither has the first
     * on and the second off.
     */
    private boolean useWSPageEvent = true;
    private boolean useWSJNPageEvent = false;
    /**
     * The one list with no default: getUseWSJNPageEvents returns null until a list is set.
     */
    private List<String> useWSJNPageEvents;
    private boolean useUAPC = false;
    private boolean allowAds = false;
    /**
     * Boxed Longs that start null and may be set to null, so reading one as a long without a check
     * throws NullPointerException.
     */
    private Long wsDelay;
    private Long wsjnDelay;
    /**
     * Boxed too, so it has three states, null, true and false; unboxing null throws
     * NullPointerException.
     */
    private Boolean vidato;

    public String getScript() { return script; }
    public void setScript(String script) { this.script = script; }

    public String getWebviewScript() { return webviewScript; }
    public void setWebviewScript(String webviewScript) { this.webviewScript = webviewScript; }

    public String getWebViewScriptJson() { return webViewScriptJson; }
    public void setWebViewScriptJson(String webViewScriptJson) { this.webViewScriptJson = webViewScriptJson; }

    public List<String> getBlacklistFiles() { return blacklistFiles; }
    public void setBlacklistFiles(List<String> blacklistFiles) { this.blacklistFiles = blacklistFiles; }

    public List<String> getBlacklistJsonFiles() { return blacklistJsonFiles; }
    public void setBlacklistJsonFiles(List<String> blacklistJsonFiles) { this.blacklistJsonFiles = blacklistJsonFiles; }

    public List<String> getUrlErrors() { return urlErrors; }
    public void setUrlErrors(List<String> urlErrors) { this.urlErrors = urlErrors; }

    public List<String> getWatchResources() { return watchResources; }
    public void setWatchResources(List<String> watchResources) { this.watchResources = watchResources; }

    /**
     * Returns the stored map itself, so changes a caller makes to it change the map this parser
     * holds.
     */
    public Map<String, String> getUrlConverter() { return urlConverter; }
    public void setUrlConverter(Map<String, String> urlConverter) { this.urlConverter = urlConverter; }

    public HashMap<String, HashMap<String, String>> getUrlConverterExtra() { return urlConverterExtra; }
    public void setUrlConverterExtra(HashMap<String, HashMap<String, String>> urlConverterExtra) { this.urlConverterExtra = urlConverterExtra; }

    public boolean getUseWSPageEvent() { return useWSPageEvent; }
    public void setUseWSPageEvent(boolean useWSPageEvent) { this.useWSPageEvent = useWSPageEvent; }

    public boolean getUseWSJNPageEvent() { return useWSJNPageEvent; }
    public void setUseWSJNPageEvent(boolean useWSJNPageEvent) { this.useWSJNPageEvent = useWSJNPageEvent; }

    public List<String> getUseWSJNPageEvents() { return useWSJNPageEvents; }
    public void setUseWSJNPageEvents(List<String> useWSJNPageEvents) { this.useWSJNPageEvents = useWSJNPageEvents; }

    public boolean getUseUAPC() { return useUAPC; }
    public void setUseUAPC(boolean useUAPC) { this.useUAPC = useUAPC; }

    public boolean getAllowAds() { return allowAds; }
    public void setAllowAds(boolean allowAds) { this.allowAds = allowAds; }

    public Long getWsDelay() { return wsDelay; }
    public void setWsDelay(Long wsDelay) { this.wsDelay = wsDelay; }

    public Long getWsjnDelay() { return wsjnDelay; }
    public void setWsjnDelay(Long wsjnDelay) { this.wsjnDelay = wsjnDelay; }

    public Boolean getVidato() { return vidato; }
    public void setVidato(Boolean vidato) { this.vidato = vidato; }
}
