/*
 * Pairs a skill attribute type with an immutable copy of its help lines.
 */
package trep.got.skill;

import java.util.List;

public record SkillAttributeHelpData(SkillAttributeType type, List<String> helpLines) {
	public SkillAttributeHelpData {
		helpLines = List.copyOf(helpLines);
	}
}
