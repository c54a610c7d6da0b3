// Stand-in for the NetEase URS login SDK (com.netease.loginapi): a web ticket and the page it opens.
package com.netease.loginapi.expose.vo;

public class WebTicket {
    private final String ticket;
    private final String recommendUrl;

    public WebTicket(String ticket, String recommendUrl) {
        this.ticket = ticket;
        this.recommendUrl = recommendUrl;
    }

    public String getTicket() {
        return ticket;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }
}
