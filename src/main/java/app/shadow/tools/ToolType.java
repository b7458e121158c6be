/*
 * The four editing tools that ToolsAdapter lists and reports when one is tapped.
 */
package app.shadow.tools;

public enum ToolType {
    BACKGROUND,
    SHADOW,
    SCALING,
    EXPORT,
}
