package cn.evvavia.model;

/**
 * Upload descriptor of a letter's picture or voice; see SchoolCircleFile.
 */
public class PersonalCircleFile extends SchoolCircleFile {
}
