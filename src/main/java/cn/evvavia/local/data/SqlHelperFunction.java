/*
 * Gives callers one entry point per post-cache operation, choosing the helper from an integer type
 * so callers don't deal with the helper classes. Each method is a switch over weiboType that gets
 * the chosen helper's shared instance from the given Context and forwards the arguments.
 */
package cn.evvavia.local.data;

import android.content.Context;

import cn.evvavia.model.Weibo;

/**
 * Routes each call to one helper by weiboType: 1 and 2 (notices) information, as the notice lists
 * read it, 3 homework, 4 activity, 5 school letter. Any other value matches no case and does nothing.
 */
public class SqlHelperFunction {

    /**
     * The helper receives only the Weibo and not weiboType, so types 1 and 2 reach the same update
     * with nothing to tell them apart.
     */
    public static void updateOneWeibo(int weiboType,Weibo weibo,Context context){
        switch (weiboType){
            case 1:
                WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
                break;
            case 2:
                WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
                break;
            case 3:
                WeiboHomeworkSqlHelper.getInstance(context).updateOneWeibo(weibo);
                break;
            case 4:
                WeiboActivitySqlHelper.getInstance(context).updateOneWeibo(weibo);
                break;
            case 5:
                WeiboSchoolLetterSqlHelper.getInstance(context).updateOneWeibo(weibo);
                break;

        }
    }

    /**
     * Routing matches updateOneWeibo, and the Weibo is added without its type.
     */
    public static void addOneWeibo(int weiboType,Weibo weibo,Context context){
        switch (weiboType){
            case 1:
                WeiboInformationSqlHelper.getInstance(context).addOneWeibo(weibo);
                break;
            case 2:
                WeiboInformationSqlHelper.getInstance(context).addOneWeibo(weibo);
                break;
            case 3:
                WeiboHomeworkSqlHelper.getInstance(context).addOneWeibo(weibo);
                break;
            case 4:
                WeiboActivitySqlHelper.getInstance(context).addOneWeibo(weibo);
                break;
            case 5:
                WeiboSchoolLetterSqlHelper.getInstance(context).addOneWeibo(weibo);
                break;

        }
    }

    public static void deleteWeibo(int weiboType,int orgId, Context context){
        switch (weiboType){
            case 1:
                // weiboType is forwarded along with orgId, so types 1 and 2 share one helper but
                // tell it which of the two to clear.
                WeiboInformationSqlHelper.getInstance(context).deleteWeibo(orgId,weiboType);
                break;
            case 2:
                WeiboInformationSqlHelper.getInstance(context).deleteWeibo(orgId,weiboType);
                break;
            case 3:
                WeiboHomeworkSqlHelper.getInstance(context).deleteWeibo(orgId,weiboType);
                break;
            case 4:
                WeiboActivitySqlHelper.getInstance(context).deleteWeibo(orgId,weiboType);
                break;
            case 5:
                WeiboSchoolLetterSqlHelper.getInstance(context).deleteWeibo(orgId,weiboType);
                break;

        }
    }

    public static void deleteOneWeibo(int weiboType,int weiboId, Context context){
        switch (weiboType){
            case 1:
            // Cases 1 and 2 fall through to one call; only the post id is passed on, so the type
            // plays no part in the delete.
            case 2:
                WeiboInformationSqlHelper.getInstance(context).deleteOneWeibo(weiboId);
                break;
            case 3:
                WeiboHomeworkSqlHelper.getInstance(context).deleteOneWeibo(weiboId);
                break;
            case 4:
                WeiboActivitySqlHelper.getInstance(context).deleteOneWeibo(weiboId);
                break;
            case 5:
                WeiboSchoolLetterSqlHelper.getInstance(context).deleteOneWeibo(weiboId);
                break;
        }
    }

    public static int getMaxWeiboId(int orgId, int weiboType, Context context){
        // An unknown weiboType returns this 0 without calling any helper.
        int maxId = 0;
        switch (weiboType){
            case 1:
                maxId=WeiboInformationSqlHelper.getInstance(context).getMaxWeiboID(orgId,weiboType);
                break;
            case 2:
                maxId=WeiboInformationSqlHelper.getInstance(context).getMaxWeiboID(orgId,weiboType);
                break;
            case 3:
                maxId=WeiboHomeworkSqlHelper.getInstance(context).getMaxWeiboID(orgId,weiboType);
                break;
            case 4:
                maxId=WeiboActivitySqlHelper.getInstance(context).getMaxWeiboID(orgId,weiboType);
                break;
            case 5:
                maxId=WeiboSchoolLetterSqlHelper.getInstance(context).getMaxWeiboID(orgId,weiboType);
                break;

        }
        return maxId;
    }
}
