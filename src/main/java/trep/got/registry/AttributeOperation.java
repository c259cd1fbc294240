/*
 * Lists add, set and remove operations, each with a past-tense label.
 */
package trep.got.registry;

enum AttributeOperation {
    ADD("Added"),
    SET("Set"),
    REMOVE("Removed");

    final String label;

    AttributeOperation(String label) {
        this.label = label;
    }
}
