/*
 * Holds the playback and display settings for video ads. Builder starts with the same defaults as
 * the outer class, and build copies them into a new VideoOption. The no-argument constructor keeps
 * the field initializers, so it matches an untouched Builder. Reading goes through getters, and
 * AutoPlayPolicy lists the accepted auto-play values 0, 1 and 2.
 */
package cn.jy.ad.sdk.jybn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoOption {
    /**
     * The default 0 equals AutoPlayPolicy.WIFI.
     */
    private int autoPlayPolicy = 0;
    private boolean autoPlayMuted = true;
    private boolean detailPageMuted = true;//进入详情页是否静音
    private boolean needCoverImage = true;//是否需要封面预览图
    private boolean needProgressBar = true;//是否需要进度条
    private boolean enableDetailPage = true;//是否开启视频的详情页
    private boolean enableUserControl = false;//是否启用用户控制


    /**
     * These are the values intended for setAutoPlayPolicy; the field defaults to WIFI.
     */
    public interface AutoPlayPolicy {
        /**
         * 只在WIFI状态下自动播放视频广告
         */
        int WIFI = 0;
        /**
         * 始终自动播放视频广告, 但是只在WIFI状态下才会进行预缓存, 播放时提示是否是wifi状态
         */
        int ALWAYS = 1;
        /**
         * 不自动播放视频广告
         */
        int NEVER = 2;
    }

    /**
     * With source retention the marker is discarded at compile time, so nothing checks the int
     * passed to the setter while the app runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoPolicy {
    }


    /**
     * Every builder field is copied here, so later changes to the builder do not affect an option
     * that has already been built.
     */
    public VideoOption(Builder builder) {
        autoPlayPolicy = builder.autoPlayPolicy;
        autoPlayMuted = builder.autoPlayMuted;
        detailPageMuted = builder.detailPageMuted;
        needCoverImage = builder.needCoverImage;
        needProgressBar = builder.needProgressBar;
        enableDetailPage = builder.enableDetailPage;
        enableUserControl = builder.enableUserControl;
    }

    /**
     * Leaves the field initializers in place, which gives the same defaults as an unmodified
     * Builder.
     */
    public VideoOption() {

    }

    @Deprecated
    @AutoPolicy
    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    @Deprecated
    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    @Deprecated
    public boolean isDetailPageMuted() {
        return detailPageMuted;
    }

    @Deprecated
    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    @Deprecated
    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    @Deprecated
    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    @Deprecated
    public boolean isEnableUserControl() {
        return enableUserControl;
    }

    /**
     * Each setter returns this so calls can be chained. Fields not set keep the same defaults as
     * VideoOption.
     */
    public static class Builder {

        private int autoPlayPolicy = 0;
        private boolean autoPlayMuted = true;
        private boolean detailPageMuted = true;//进入详情页是否静音
        private boolean needCoverImage = true;//是否需要封面预览图
        private boolean needProgressBar = true;//是否需要进度条
        private boolean enableDetailPage = true;//是否开启视频的详情页
        private boolean enableUserControl = false;//是否启用用户控制


        /**
         * Each call creates a new VideoOption from the current builder state, so one builder can
         * produce several options.
         */
        public VideoOption build() {
            return new VideoOption(this);
        }

        public Builder setAutoPlayMuted(boolean autoPlayMute) {
            this.autoPlayMuted = autoPlayMute;
            return this;
        }

        public Builder setAutoPlayPolicy(@AutoPolicy int autoPlayPolicy) {
            // The int is stored without a range check, so a value outside 0–2 is kept as given.
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }

        public Builder setEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        public Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        public Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        public Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }


    }

}
