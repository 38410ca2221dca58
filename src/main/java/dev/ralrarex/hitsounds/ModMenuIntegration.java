/*
 * Gives Mod Menu a factory that ignores the parent screen and opens the settings screen.
 */
package dev.ralrarex.hitsounds;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new HitSoundsScreen();
    }
}
