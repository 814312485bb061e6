/*
 * Holds one supply or demand posting, with its fields filled by Gson from the JSON keys named in
 * @SerializedName, and passed between components as a Parcelable. Parceling is done in two stages.
 * QuickSetParcelableUtil handles the fields it is not told to skip, and the attachment lists and
 * organization id and name, which this class does not declare, are then written and read by hand
 * in a fixed order. SupplyDemandType and SupplyDemandCategory map the posting kinds to integer
 * values, and only the category has a lookup from an integer back to a constant.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.evvavia.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class SupplyDemand extends AppBaseModel implements Parcelable {
    
    /**
     * Must read in exactly the order writeToParcel writes: the files list, the pics list, the org
     * id int, and then the org name string. Swapping any two would misread the parcel.
     */
    public static final Parcelable.Creator<SupplyDemand> CREATOR = new Parcelable.Creator<SupplyDemand>() {
        @Override
        public SupplyDemand createFromParcel(Parcel source) {
            // The Parcelable.Creator and JsonElement class arguments match those passed to write,
            // so both sides skip the same kinds of fields before the manual part.
            SupplyDemand supplyDemand = (SupplyDemand) QuickSetParcelableUtil.read(source, SupplyDemand.class, Parcelable.Creator.class, JsonElement.class);
            // Each class loader is passed so that readArrayList can rebuild the AttachFile and
            // AttachPic elements.
            supplyDemand.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
            supplyDemand.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
            supplyDemand.setOrgId(source.readInt());
            supplyDemand.setOrgName(source.readString());
            return supplyDemand;
        }

        @Override
        public SupplyDemand[] newArray(int size) {
            return new SupplyDemand[size];
        }
    };

    @SerializedName("id")
    private int        mId;
    @SerializedName("title")
    private String     mTitle;
    @SerializedName("content")
    private String     mContent;
    @SerializedName("orglogo")
    private String     mLogoUrl;
    @SerializedName("type")
    private SupplyDemandType mType;

    @SerializedName("category")
    private SupplyDemandCategory   mCategory;

    @SerializedName("creator")
    private int        mCreator;
    /**
     * Publish time is kept as a plain int copied from "ctime"; no unit conversion happens here.
     */
    @SerializedName("ctime")
    private int        mPublishTime;
    @SerializedName("comment")
    private int        mCommentCount;

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getLogoUrl() {
        // Always prefixes the storage base URL; with no logo set, string concatenation yields that
        // base followed by "null".
        return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCreator() {
        return mCreator;
    }

    public void setCreator(int creator) {
        this.mCreator = creator;
    }

    public SupplyDemandType getType() {
        return mType;
    }

    public void setType(SupplyDemandType type) {
        this.mType = type;
    }

    public SupplyDemandCategory getCategory() {
        return mCategory;
    }

    public void setCategory(SupplyDemandCategory category) {
        this.mCategory = category;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getPublishTime() {
        return mPublishTime;
    }

    public void setPublishTime(int publishTime) {
        this.mPublishTime = publishTime;
    }

    /**
     * Carries the numeric value in mVal for callers, but offers no lookup from an integer back to
     * a constant.
     */
    public static enum SupplyDemandType {
        SUPPLY(1),
        DEMAND(2);

        private int mVal;

        SupplyDemandType(int val) {
            this.mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }

    public static enum SupplyDemandCategory {
        DEFAULT(0),
        PRODUCT(1),
        SERVICE(2),
        OTHER(3);

        private int mVal;

        SupplyDemandCategory(int val) {
            this.mVal = val;
        }

        public int getVal() {
            return mVal;
        }

        /**
         * Values 1 to 3 map to their constants; 0 and anything else, such as 7 or -1, fall through
         * to DEFAULT.
         */
        public static SupplyDemandCategory getTypeByVal(int val) {
            SupplyDemandCategory category;
            switch (val) {
                case 1:
                    category = PRODUCT;
                    break;
                case 2:
                    category = SERVICE;
                    break;
                case 3:
                    category = OTHER;
                    break;
                case 0:
                default:
                    category = DEFAULT;
                    break;
            }
            return category;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two postings are equal when their ids match, regardless of title or content.
        if(o instanceof SupplyDemand){
            SupplyDemand sd = (SupplyDemand) o;
            return sd.getId() == this.mId;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The skip arguments must stay identical to those in CREATOR's read; the four manual
        // writes follow in the order the reader expects.
        QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
        dest.writeList(attachFiles);
        dest.writeList(attachPics);
        dest.writeInt(mOrgId);
        dest.writeString(mOrgName);
    }

    /**
     * The summary is the full content text, not shortened.
     */
    @Override
    public String getSummary() {
        return mContent;
    }
}
