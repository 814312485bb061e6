package cn.evvavia.ui.my;

/**
 * A user's profile opened from the follower and followed lists; the screen of UserDetailInfoAct.
 */
public class UserInfoAct extends UserDetailInfoAct {
}
