package trep.got.house;

/**
 * Shared rules for player house names: 1-15 letters and spaces. The client screen sanitizes each
 * typed character with the same rules the server checks on the create request.
 */
public final class PlayerHouseNameValidator {
    /**
     * Counts every character, spaces included.
     */
    public static final int MAX_LENGTH = 15;

    private PlayerHouseNameValidator() {
    }

    /**
     * Drops every character that is not a letter or a space, leading spaces and repeated spaces.
     * A single trailing space is kept so a name can be typed word by word (trim it before the name
     * is checked and saved); null becomes "".
     */
    public static String sanitize(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetter(c)) {
                builder.append(c);
            } else if (Character.isWhitespace(c) && builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ') {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    /**
     * True for a name that is already sanitized, has at least one letter and at most 15 characters.
     */
    public static boolean isValid(String name) {
        // Leading, trailing or doubled spaces pass this check, so trim and sanitize first.
        if (name == null || name.isBlank() || name.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetter(c) && c != ' ') {
                return false;
            }
        }
        return true;
    }
}
