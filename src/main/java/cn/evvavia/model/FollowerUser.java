package cn.evvavia.model;

/**
 * A user in a followers list; the same shape as FollowedUser.
 */
public class FollowerUser extends FollowedUser {
}
