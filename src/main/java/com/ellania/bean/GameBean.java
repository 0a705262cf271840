/*
 * Carries one row of the game-centre list. It is either a placeholder row that has only showType
 * set (banner or title), or a game from the server whose download fields drive GameFileHelper.
 */
package com.ellania.bean;

/**
 * A game of the game centre; showType is the row type of the list.
 */
public class GameBean {
    /**
     * GameCenterFragment sets this to GameListAdapter.ITEM_BANNER, ITEM_TITLE or ITEM_GAME, and
     * for server games it overwrites whatever value the reply held.
     */
    private int showType;
    private String title;
    /**
     * Names the game's folder under games/ and is passed to PlayGameActivity as the GAME extra,
     * which makes that activity serve the page from local files.
     */
    private String title_en;
    private String player_num;
    private String pic;
    private String status;
    /**
     * The package URL that GameFileHelper.downloadAndLaunch hands to FileDownloader.
     */
    private String down_url;
    /**
     * Names both the downloaded archive (version + ".zip") and the folder it is unpacked into,
     * games/<title_en>/<version>/.
     */
    private String version;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getPlayer_num() {
        return player_num;
    }

    public void setPlayer_num(String player_num) {
        this.player_num = player_num;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
