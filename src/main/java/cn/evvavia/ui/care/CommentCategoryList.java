package cn.evvavia.ui.care;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fixed categories of care comments. Each entry has an "id" (a decimal integer, passed on as
 * "comment_category") and a "name" to show.
 */
public class CommentCategoryList {

	private static final String[] NAMES = { "学习", "生活", "品德", "健康", "兴趣", "其他" };

	public static List<Map<String, String>> GetCommentCategoryList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < NAMES.length; i++) {
			Map<String, String> category = new HashMap<String, String>();
			category.put("id", String.valueOf(i + 1));
			category.put("name", NAMES[i]);
			list.add(category);
		}
		return list;
	}
}
