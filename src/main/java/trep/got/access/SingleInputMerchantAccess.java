/*
 * Declares no members; implementing it only adds the type.
 */
package trep.got.access;

public interface SingleInputMerchantAccess {
}
