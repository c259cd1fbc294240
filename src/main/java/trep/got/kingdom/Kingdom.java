/*
 * Immutable description of a kingdom: name, identifier, religion and culture, fixed at
 * construction and read through getters. Nothing is validated, so null arguments are stored as
 * given.
 */
package trep.got.kingdom;

import net.minecraft.class_2960;

public class Kingdom {
  private final String name;
  private final class_2960 id;
  private final Religion religion;
  private final Culture culture;

  public Kingdom(String name, class_2960 id, Religion religion, Culture culture) {
    this.name = name;
    this.id = id;
    this.religion = religion;
    this.culture = culture;
  }

  public String getName() {
    return name;
  }

    public class_2960 getId() {
        return id;
    }

    public Religion getReligion() {
        return religion;
    }

    public Culture getCulture() {
        return culture;
    }
}
