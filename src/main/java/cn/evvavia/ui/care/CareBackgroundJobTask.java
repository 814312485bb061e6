/*
 * Executes care jobs and reports their outcome through a Handler. doExecute turns the attachment
 * lists of the job's CareJobParam into JSON strings, defaulting each to an empty array, then calls
 * CareBiz.publishCare for the publish target. onResult and onFailure post the job itself back to
 * the Handler under different what codes, so the receiver can tell success from failure.
 */
package cn.evvavia.ui.care;

import android.os.Handler;
import android.os.Message;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.model.WeiboCircleFile;
import cn.evvavia.service.job.BackgroundJob;
import cn.evvavia.service.job.BackgroundJobTask;
import cn.evvavia.util.ui.video.Video;

import java.io.File;
import java.util.List;

/**
 * 关怀模块的后台任务
 */
public class CareBackgroundJobTask<Result> extends BackgroundJobTask<Result> {
    public CareBackgroundJobTask(Handler jobDoneHandler, List<BackgroundJob<Result>> jobQueue) {
        super(jobDoneHandler, jobQueue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result doExecute(BackgroundJob<Result> job) throws BizFailure, ZYException {
        // The job must be a CareBackgroundJob whose param is a CareJobParam; anything else throws
        // ClassCastException here.
        CareBackgroundJob<Result> wJob = (CareBackgroundJob<Result>) job;
        CareJobParam param = (CareJobParam) wJob.getParam();
        // Each attachment kind defaults to "[]"; the param's prebuilt JSON is used only when its
        // list is non-null with at least one item.
        String picJson = "[]";
        List<ImageInFolder> addedImags = param.getAddedPicList();
        if (addedImags != null) {
            int size = addedImags.size();
            if (size > 0) {
                picJson = param.getAddedPicListjson();
            }
        }
        String audioJson = "[]";
        List<File> addedAudios = param.getAddedAudioList();
        if (addedAudios != null) {
            int size = addedAudios.size();
            if (size > 0) {
                audioJson = param.getAddedAudioListjosn();
            }
        }
        String videoJson = "[]";
        // Videos are read from the audio-MP4 list and its matching JSON.
        List<Video> addedVideos = param.getAddedAudioMp4List();
        if (addedVideos != null) {
            int size = addedVideos.size();
            if (size > 0) {
                videoJson = param.getAddedAudioMp4Listjson();
            }
        }
        // Stays null for any jobTarget other than publishing.
        Result result = null;
        switch (wJob.getJobTarget()) {
            case CareBackgroundJob.JOB_TARGET_PUBLISH_CARE: {
                result =
                        (Result) CareBiz.publishCare(param.getType(), param.getContent(), param.getReceiver(),
                                param.getOrgId(), picJson, audioJson, videoJson);
                break;
            }
        }
        return result;
    }

    @Override
    public void onResult(BackgroundJob<Result> job, Handler jobDoneHandler) {
        Message msg = Message.obtain();
        msg.obj = job;
        // What code 8 marks a finished job and 9 a failed one; the handler receives the job as obj
        // either way.
        msg.what = 8;
        jobDoneHandler.sendMessage(msg);
    }

    @Override
    public void onFailure(BackgroundJob<Result> job, Handler jobDoneHandler) {
        Message msg = Message.obtain();
        msg.what = 9;
        msg.obj = job;
        jobDoneHandler.sendMessage(msg);
    }

    /**
     * Joins each item's JSON with commas inside brackets, then cuts the trailing comma. Example:
     * items {a} and {b} build "[{a},{b}," and end as "[{a},{b}]"; a null or empty list gives "[]".
     */
    private String genPicJosnStrs(List<WeiboCircleFile> addedAttachments) {
        if (addedAttachments == null || addedAttachments.size() == 0) {
            return "[]";
        } else {
            String picStr = "[";
            for (WeiboCircleFile item : addedAttachments) {
                picStr = picStr + item.getJson() + ",";
            }
            picStr = (String) picStr.subSequence(0, picStr.length() - 1) + "]";
            return picStr;
        }
    }
}
