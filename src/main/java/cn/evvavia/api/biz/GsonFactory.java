package cn.evvavia.api.biz;

import cn.evvavia.model.SupplyDemand.SupplyDemandCategory;
import cn.evvavia.model.SupplyDemand.SupplyDemandType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson instances for models whose JSON needs more than the field names.
 */
public class GsonFactory {

	/**
	 * Reads a supply-demand posting: "type" (1 supply, 2 demand; anything else null) and
	 * "category" (0 to 3) arrive as numbers and become the enums.
	 */
	public static Gson getSupplyDemandGson() {
		return new GsonBuilder().serializeNulls()
				.registerTypeAdapter(SupplyDemandType.class, new JsonDeserializer<SupplyDemandType>() {
					@Override
					public SupplyDemandType deserialize(JsonElement json, Type typeOfT,
							JsonDeserializationContext context) {
						int val = json.getAsInt();
						for (SupplyDemandType type : SupplyDemandType.values()) {
							if (type.getVal() == val) {
								return type;
							}
						}
						return null;
					}
				})
				.registerTypeAdapter(SupplyDemandCategory.class, new JsonDeserializer<SupplyDemandCategory>() {
					@Override
					public SupplyDemandCategory deserialize(JsonElement json, Type typeOfT,
							JsonDeserializationContext context) {
						return SupplyDemandCategory.getTypeByVal(json.getAsInt());
					}
				})
				.create();
	}
}
