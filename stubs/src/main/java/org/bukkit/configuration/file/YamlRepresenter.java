// Stand-in for the Paper API (stubs/, never in the plug-in jar): only the members that are called.
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

public class YamlRepresenter extends Representer {
    public YamlRepresenter() {
        super(new DumperOptions());
    }
}
