/*
 * Builds a ModAdvancementPayload and sends it over Fabric networking to one server player. The
 * three overloads chain downward: the enum form supplies the type's id and default colors, and the
 * colored form supplies empty texture ids. The last form resolves the icon to its registry
 * identifier and sends the packet.
 */
package trep.got.advancement;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import trep.got.network.ModAdvancementPayload;

public final class ModAdvancementService {
    private ModAdvancementService() {
    }

    public static void send(class_3222 player, ModAdvancementType type, String title, String description, class_1792 iconItem) {
        // -11187 and -1 are the default title and description colors.
        send(player, type.getId(), title, description, iconItem, -11187, -1);
    }

    public static void send(class_3222 player, String typeId, String title, String description, class_1792 iconItem,
                            int titleColor, int descriptionColor) {
        send(player, typeId, title, description, iconItem, titleColor, descriptionColor, "", "");
    }

    public static void send(class_3222 player, String typeId, String title, String description, class_1792 iconItem,
                            int titleColor, int descriptionColor, String topTextureId, String bottomTextureId) {
        class_2960 itemId = class_7923.field_41178.method_10221(iconItem);
        // Null texture ids become empty strings, so the payload never holds null there.
        ServerPlayNetworking.send(player, new ModAdvancementPayload(
                typeId,
                title,
                description,
                itemId.toString(),
                titleColor,
                descriptionColor,
                topTextureId == null ? "" : topTextureId,
                bottomTextureId == null ? "" : bottomTextureId
        ));
    }
}
