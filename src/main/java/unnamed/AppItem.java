/*
 * Holds one more-apps entry as four string fields set through setters. Nothing here checks them,
 * so each getter returns null until its setter runs. Exit_Activity opens appLink, and
 * AppGridAdapter loads iconUrl.
 */
package unnamed;

/**
 * One entry of the more-apps list.
 */
public class AppItem {
    private String name;
    private String appLink;
    private String accountLink;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setAccountLink(String accountLink) {
        this.accountLink = accountLink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
