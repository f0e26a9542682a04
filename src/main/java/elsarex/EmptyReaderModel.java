/*
 * Declares a class whose constructor accepts a ReaderCanvas and keeps nothing from it.
 */
package elsarex;

final class EmptyReaderModel {
	EmptyReaderModel(ReaderCanvas canvas) {
	}
}
