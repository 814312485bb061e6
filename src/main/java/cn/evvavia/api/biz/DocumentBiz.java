/*
 * Fetches and updates the signed-in user's documents, always scoped to the default organization id
 * read from App's current user at the moment of each call. DocumentWeb does the network work and
 * returns JSON, which this class maps to Document lists with Gson. retrieveAllDocs takes one
 * combined response and splits it into four labelled groups through the private DocModel. The four
 * single-category methods each parse a bare JSON array. The save and delete methods send a request
 * and drop the reply.
 */
package cn.evvavia.api.biz;

import android.content.Context;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.web.DocumentWeb;
import cn.evvavia.model.DocGroup;
import cn.evvavia.model.Document;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DocumentBiz extends BaseBiz {
    public static List<DocGroup> retrieveAllDocs() throws BizFailure, ZYException {
        Context context = App.getAppContext();
        int orgId = App.getCurrentUser().getDefaultOrgId();
        JsonElement element = DocumentWeb.retrieveAllDocs(orgId);
        Gson gson = new GsonBuilder().serializeNulls().create();

        // Gson fills DocModel by the @SerializedName keys. A key missing from the response leaves
        // that list null, and the null is handed to its DocGroup unchanged.
        DocModel docModel = gson.fromJson(element, DocModel.class);

        // The result always holds four groups in a fixed order (my, personal letter, at me,
        // public), each titled from a string resource of the app context.
        List<DocGroup> docGroups = new ArrayList<>();
        docGroups.add(new DocGroup(context.getString(R.string.my_doc), docModel.myDocs));
        docGroups.add(new DocGroup(context.getString(R.string.personal_letter_doc), docModel.personalDocs));
        docGroups.add(new DocGroup(context.getString(R.string.at_me_doc), docModel.atmeDocs));
        docGroups.add(new DocGroup(context.getString(R.string.public_doc), docModel.publicDocs));

        return docGroups;
    }

    public static void saveToMyDoc(String docId) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // ignore response
        DocumentWeb.saveToMyDoc(docId, orgId);
    }

    public static void deleteDoc(String docId) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // ignore response
        DocumentWeb.deleteDoc(docId, orgId);
    }

    public static List<Document> retrieveMyDocs() throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        JsonElement element = DocumentWeb.retrieveMyDocs(orgId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        // The anonymous TypeToken subclass keeps the List<Document> element type at run time so
        // Gson builds Document objects; a JSON null reply yields null rather than an empty list.
        return gson.fromJson(element, new TypeToken<List<Document>>() {
        }.getType());
    }

    public static List<Document> retrievePersonalDocs() throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        JsonElement element = DocumentWeb.retrievePersonalDocs(orgId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(element, new TypeToken<List<Document>>() {
        }.getType());
    }

    public static List<Document> retrieveAtMeDocs() throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        JsonElement element = DocumentWeb.retrieveAtMeDocs(orgId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(element, new TypeToken<List<Document>>() {
        }.getType());
    }

    public static List<Document> retrievePublicDocs() throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        JsonElement element = DocumentWeb.retrievePublicDocs(orgId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(element, new TypeToken<List<Document>>() {
        }.getType());
    }

    /**
     * Holds the four arrays of the combined response and is used only by retrieveAllDocs.
     */
    private static class DocModel {
        @SerializedName("myFile")
        List<Document> myDocs;
        @SerializedName("messageFile")
        List<Document> personalDocs;
        @SerializedName("atmeFile")
        List<Document> atmeDocs;
        @SerializedName("publicFile")
        List<Document> publicDocs;
    }
}
