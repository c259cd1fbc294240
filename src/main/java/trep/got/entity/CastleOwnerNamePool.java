package trep.got.entity;

import java.util.List;

/** Name pools: first names plus commoner and bastard family names. */
public record CastleOwnerNamePool(
	List<String> firstNames,
	List<String> commonerLastNames,
	List<String> bastardLastNames
) {
	/**
	 * Immutable copies; null lists or elements are rejected here.
	 */
	public CastleOwnerNamePool {
		firstNames = List.copyOf(firstNames);
		commonerLastNames = List.copyOf(commonerLastNames);
		bastardLastNames = List.copyOf(bastardLastNames);
	}
}
