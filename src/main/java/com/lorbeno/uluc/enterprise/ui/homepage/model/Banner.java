package com.lorbeno.uluc.enterprise.ui.homepage.model;

import java.util.List;

/**
 * The home page banners, parsed by Gson from the getBanner reply {list:[...]}.
 */
public class Banner {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One banner: the picture shown and the page opened on a tap.
     */
    public static class ListBean {

        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
