/*
 * Serializable help entry that pairs a question with an HTML page path and a page title. An
 * instance can be filled through its setters or made with the nested Builder, which collects the
 * three values in any order and copies them into a new bean on build.
 */
package com.zenlavan.chiyun.beans;

import java.io.Serializable;

public class HelpListBean implements Serializable {
    private String question;
    private String htmlPath;
    private String webTitle;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public static class Builder{
        private String question;
        private String htmlPath;
        private String webTitle;

        public Builder setQuestion(String question) {
            this.question = question;
            return this;
        }

        public Builder setWebTitle(String webTitle) {
            this.webTitle = webTitle;
            return this;
        }

        public Builder setHtmlPath(String htmlPath) {
            this.htmlPath = htmlPath;
            return this;
        }

        /**
         * Each call makes a fresh bean, so one Builder can produce several independent entries;
         * any value never set is passed on as null.
         */
        public HelpListBean build() {
            HelpListBean helpListBean = new HelpListBean();
            helpListBean.setQuestion(question);
            helpListBean.setWebTitle(webTitle);
            helpListBean.setHtmlPath(htmlPath);
            return helpListBean;
        }
    }


}
