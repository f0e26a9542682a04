/*
 * Declares an empty package-private class with no members.
 */
package elsarex;

final class PlaceholderHelper {
}
