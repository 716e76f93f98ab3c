/*
 * Mutable holder pairing optional text with a nullable selection flag, false by default.
 */
package app.ui.widget.sticker.editor.dialog

class EditItem(var selected: Boolean? = false, var text: String? = null) {}
