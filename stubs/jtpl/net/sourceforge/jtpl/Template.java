/*
 * Stand-in for the Template class of jtpl (net.sourceforge.jtpl), which no registry serves.
 * It holds only what the app calls: a template made from its text, and out(), which renders it.
 * No variable is ever assigned, so the rendered text keeps its "{%= name %}" and "{% name %}"
 * placeholders, which the app fills in itself.
 */
package net.sourceforge.jtpl;

public class Template {

    private final String mText;

    public Template(String text) {
        mText = text;
    }

    public String out() {
        return mText;
    }
}
