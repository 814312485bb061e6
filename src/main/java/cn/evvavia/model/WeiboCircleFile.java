package cn.evvavia.model;

/**
 * Upload descriptor of a post's or a care's picture, voice or video; see SchoolCircleFile.
 */
public class WeiboCircleFile extends SchoolCircleFile {
}
