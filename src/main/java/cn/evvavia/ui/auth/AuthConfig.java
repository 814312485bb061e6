/*
 * Compile-time constants for building a Sina OAuth2 authorize request: the app key, the authorize
 * endpoint ending in "?" so query parameters can follow, the redirect address and a
 * comma-separated scope list.
 */
package cn.evvavia.ui.auth;

public class AuthConfig {
    public static class Sina {
        public static final String APP_KEY = "YOUR_APP_KEY";
        public static final String AUTH_URL = "https://open.weibo.cn/oauth2/authorize?";
        public static final String REDIRECT_URL = "http://redirect.example";
        public static final String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write";
    }
}
