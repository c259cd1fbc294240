package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import trep.got.entity.VesselVariant;
import trep.got.network.CastleMapPayload;
import trep.got.troop.DynamicTroopDefinition;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
	@Environment(EnvType.CLIENT)
	private enum DialoguePage {
		ROOT,
		CHAT_SELECT,
		CHAT_RESULT,
		TOURNEY_SELECT,
		QUEST_OFFER,
		PLEDGE_PATH,
		PLEDGE_REWARD_SELECT,
		REVOKE_PLEDGE_CONFIRM,
		VOYAGE_SELECT,
		BLACKSMITH_UPGRADE_SELECT,
		ROBBER_AMBUSH,
		QUEST_BANDIT_CAMP,
		QUEST_BANDIT_CAMP_RESULT,
		LOCKPICKING_CAUGHT,
		GATE_WARNING
	}

	@Environment(EnvType.CLIENT)
	private record BlacksmithUpgradePageState(
			List<DynamicTroopDefinition> sourceTroops,
			List<DynamicTroopDefinition> targets,
			@Nullable BlacksmithUpgradeSelection selection
	) {
		private boolean canCycleTroops() {
			return this.sourceTroops.size() > 1;
		}

		private boolean canCycleTargets() {
			return this.targets.size() > 1;
		}
	}

	@Environment(EnvType.CLIENT)
	private record BlacksmithUpgradeSelection(
			DynamicTroopDefinition source,
			DynamicTroopDefinition target,
			int goldCost
	) {
	}

	@Environment(EnvType.CLIENT)
	private record VoyagePageState(
			List<CastleMapPayload.Entry> destinations,
			List<VoyageShipType> shipTypes,
			@Nullable VoyageSelection selection
	) {
		/**
		 * Cycling needs a current selection to move from and at least two choices.
		 */
		private boolean canCycleDestination() {
			return this.selection != null && this.destinations.size() > 1;
		}

		private boolean canCycleShipType() {
			return this.selection != null && this.shipTypes.size() > 1;
		}
	}

	@Environment(EnvType.CLIENT)
	private record VoyageSelection(
			CastleMapPayload.Entry castle,
			VoyageShipType shipType,
			int goldCost
	) {
	}

	@Environment(EnvType.CLIENT)
	private record VoyageShipType(
			String id,
			String displayName,
			class_2960 iconTexture,
			String categoryLabel,
			@Nullable VesselVariant variant
	) {
		/**
		 * A ship type without a variant falls back to the plain ship.
		 */
		private VesselVariant variantOrDefault() {
			return this.variant == null ? VesselVariant.SHIP : this.variant;
		}
	}

	@Environment(EnvType.CLIENT)
	private record BubbleContent(List<BubbleLogicalLine> lines) {
		private static BubbleContent ofText(String body) {
			return ofLines(List.of(BubbleLogicalLine.of(BubbleToken.text(body))));
		}

		private static BubbleContent ofLines(List<BubbleLogicalLine> lines) {
			// Copied so the bubble's lines cannot change after construction.
			return new BubbleContent(List.copyOf(lines));
		}

		/**
		 * Total reveal length; once the shown count reaches this, the whole bubble is visible.
		 */
		private int visibleCharacterCount() {
			int count = 0;
			for (BubbleLogicalLine line : this.lines) {
				count += line.visibleCharacterCount();
			}
			return count;
		}

		private List<BubbleRenderLine> layout(class_310 client, int visibleCharacters) {
			List<BubbleRenderLine> wrappedLines = new ArrayList<>();
			// One-element array so each line's layout can draw down a shared reveal budget; once
			// it reaches zero, later lines are skipped entirely.
			int[] remainingCharacters = new int[]{visibleCharacters};
			for (BubbleLogicalLine line : this.lines) {
				wrappedLines.addAll(line.layout(client, remainingCharacters));
				if (remainingCharacters[0] <= 0) {
					break;
				}
			}
			return wrappedLines;
		}
	}

	@Environment(EnvType.CLIENT)
	private record BubbleLogicalLine(List<BubbleToken> tokens) {
		private static BubbleLogicalLine of(BubbleToken... tokens) {
			return new BubbleLogicalLine(List.of(tokens));
		}

		/**
		 * Counts only text characters; items add nothing, matching the reveal budget used by
		 * layout.
		 */
		private int visibleCharacterCount() {
			int count = 0;
			for (BubbleToken token : this.tokens) {
				if (token.text() != null) {
					count += token.text().length();
				}
			}
			return count;
		}

		private List<BubbleRenderLine> layout(class_310 client, int[] remainingCharacters) {
			List<BubbleRenderLine> lines = new ArrayList<>();
			MutableBubbleRenderLine currentLine = new MutableBubbleRenderLine();
			for (BubbleToken token : this.tokens) {
				// Item tokens carry no text; they take a fixed 12-pixel slot and are never split
				// or hidden by the reveal budget.
				if (token.item() != null) {
					int itemWidth = 12;
					// Wraps at 224 pixels, but only if the line already holds something, so a
					// single item or glyph wider than the limit still gets a line of its own
					// instead of looping on empty lines.
					if (currentLine.width + itemWidth > 224 && !currentLine.segments.isEmpty()) {
						lines.add(currentLine.freeze());
						currentLine = new MutableBubbleRenderLine();
					}
					currentLine.addItem(token.item(), itemWidth);
					continue;
				}

				String text = token.text();
				// Text is revealed a character budget at a time: e.g. with 5 left and a
				// 12-character token, only 5 show and the budget drops to 0. Item tokens never
				// consume the budget.
				int revealedLength = Math.min(text.length(), remainingCharacters[0]);
				String visibleText = text.substring(0, revealedLength);
				remainingCharacters[0] -= revealedLength;
				// Measures one character at a time so wrapping can break mid-word; widths come
				// from the client font renderer.
				for (int index = 0; index < visibleText.length(); index++) {
					String glyph = String.valueOf(visibleText.charAt(index));
					int glyphWidth = client.field_1772.method_1727(glyph);
					if (currentLine.width + glyphWidth > 224 && !currentLine.segments.isEmpty()) {
						lines.add(currentLine.freeze());
						currentLine = new MutableBubbleRenderLine();
						// A space that would start a new line is dropped
						if (" ".equals(glyph)) {
							continue;
						}
					}
					currentLine.addText(glyph, glyphWidth);
				}
				// A partly revealed token means the budget is spent, so later tokens in this line
				// must not appear yet.
				if (revealedLength < text.length()) {
					break;
				}
			}
			if (!currentLine.segments.isEmpty()) {
				lines.add(currentLine.freeze());
			}
			return lines;
		}
	}

	@Environment(EnvType.CLIENT)
	private record BubbleToken(
			@Nullable String text,
			@Nullable class_1792 item
	) {
		private static BubbleToken text(String text) {
			return new BubbleToken(text, null);
		}

		private static BubbleToken item(class_1792 item) {
			return new BubbleToken(null, item);
		}
	}

	@Environment(EnvType.CLIENT)
	private record BubbleRenderSegment(
			String text,
			class_1792 item,
			int width
	) {
	}

	@Environment(EnvType.CLIENT)
	private record BubbleRenderLine(List<BubbleRenderSegment> segments) {
	}

	@Environment(EnvType.CLIENT)
	private static final class MutableBubbleRenderLine {
		private final List<BubbleRenderSegment> segments = new ArrayList<>();
		private int width;

		private void addText(String text, int width) {
			if (!this.segments.isEmpty()) {
				BubbleRenderSegment last = this.segments.getLast();
				// Adjacent text is merged into one segment so a line has at most one text run
				// between items; an item always starts a new segment.
				if (last.item() == null) {
					this.segments.set(
							this.segments.size() - 1,
							new BubbleRenderSegment(last.text() + text, null, last.width() + width)
					);
					this.width += width;
					return;
				}
			}
			this.segments.add(new BubbleRenderSegment(text, null, width));
			this.width += width;
		}

		private void addItem(class_1792 item, int width) {
			this.segments.add(new BubbleRenderSegment("", item, width));
			this.width += width;
		}

		/**
		 * Copies the segments so later edits to this builder cannot change a line already handed
		 * out.
		 */
		private BubbleRenderLine freeze() {
			return new BubbleRenderLine(List.copyOf(this.segments));
		}
	}
}
