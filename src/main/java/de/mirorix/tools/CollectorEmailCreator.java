package de.mirorix.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.HtmlElement;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.AssetUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import net.sourceforge.jtpl.Template;

/**
 * The Class CollectorEmailCreator.
 */
public class CollectorEmailCreator {

    /** The Constant FIRSTNAME_KEY. */
    private static final String FIRSTNAME_KEY = "firstname";
    
    /** The Constant LASTNAME_KEY. */
    private static final String LASTNAME_KEY = "lastname";
    
    /** The Constant COUNTRY_KEY. */
    private static final String COUNTRY_KEY = "country";
    
    /** The Constant EMAIL_KEY. */
    private static final String EMAIL_KEY = "email";
    
    /** The Constant NEWSLETTER_KEY. */
    private static final String NEWSLETTER_KEY = "newsletter";
    
    /** The Constant CONDITIONS_KEY. */
    private static final String CONDITIONS_KEY = "teilnahmebedingungen";

    /**
     * Creates the web extraction bundle.
     *
     * @return the bundle
     */
    public static Bundle createWebExctractionBundle() {
        // These names are the same keys assignUserData later reads from the result Intent, so
        // renaming one side breaks the substitution into the mail text.
        ArrayList<HtmlElement> elements = new ArrayList<HtmlElement>();
        elements.add(new HtmlElement(FIRSTNAME_KEY, HtmlElement.ElementType.STRING));
        elements.add(new HtmlElement(LASTNAME_KEY, HtmlElement.ElementType.STRING));
        elements.add(new HtmlElement(EMAIL_KEY, HtmlElement.ElementType.STRING));
        elements.add(new HtmlElement(COUNTRY_KEY, HtmlElement.ElementType.STRING));
        elements.add(new HtmlElement(NEWSLETTER_KEY, HtmlElement.ElementType.BOOL));
        elements.add(new HtmlElement(CONDITIONS_KEY, HtmlElement.ElementType.BOOL));

        Bundle htmlKeys = new Bundle();
        // The list goes in under "htmlElementsList"; the newsletter and conditions fields are
        // typed BOOL, the rest STRING.
        htmlKeys.putParcelableArrayList("htmlElementsList", elements);
        return htmlKeys;
    }

    /**
     * Creates the content collector mail intent.
     *
     * @param data the data
     * @param allElements the all elements
     * @return the intent
     */
    public static Intent createContentCollectorMailIntent(Intent data, Set<TourOrPoi> allElements) {
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle mailto, with
        // the recipient taken from the string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.content_collector_email_address), null));

        intent.putExtra(Intent.EXTRA_SUBJECT, AppProperties.getContentCollectorSubject());
        intent.putExtra(Intent.EXTRA_TEXT, createContentCollectorEmail(data, allElements));
        return intent;
    }

    /**
     * Creates the altitude collector mail intent.
     *
     * @param data the data
     * @param collectedAltitude the collected altitude
     * @return the intent
     */
    public static Intent createAltitudeCollectorMailIntent(Intent data, int collectedAltitude) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.altitude_collector_email_address), null));

        intent.putExtra(Intent.EXTRA_SUBJECT, AppProperties.getAltitudeCollectorSubject());
        intent.putExtra(Intent.EXTRA_TEXT, createAltitudeCollectorEmail(data, collectedAltitude));
        return intent;
    }

    /**
     * Creates the content collector email.
     *
     * @param data the data
     * @param allElements the all elements
     * @return the string
     */
    private static String createContentCollectorEmail(Intent data, Set<TourOrPoi> allElements) {
        // The template is rendered first; the placeholders below are then replaced in its plain
        // text output.
        String templateText = loadTemplate("collector_email_template.txt");
        templateText = assignUserData(templateText, data);
        // noFirstEntry keeps a separator off the first title, e.g. collected titles A and B give
        // "A\nB" and "A, B". With nothing collected, both placeholders become empty strings.
        boolean noFirstEntry = true;
        String collectedElementsNewLinesSeparated = "";
        String collectedElementsCommaSeparated = "";
        for (TourOrPoi element : allElements) {
            if (element.isCollected()) {
                collectedElementsNewLinesSeparated += noFirstEntry ? "" : "\n";
                collectedElementsCommaSeparated += noFirstEntry ? "" : ", ";
                collectedElementsNewLinesSeparated += element.getTitle();
                collectedElementsCommaSeparated += element.getTitle();
                noFirstEntry = false;
            }
        }

        templateText = assign(templateText, "collector_list_newline_separated", collectedElementsNewLinesSeparated);
        templateText = assign(templateText, "collector_list_comma_separated", collectedElementsCommaSeparated);

        return templateText;
    }

    /**
     * Creates the altitude collector email.
     *
     * @param data the data
     * @param collectedAltitude the collected altitude
     * @return the string
     */
    private static String createAltitudeCollectorEmail(Intent data, int collectedAltitude) {
        String templateText = loadTemplate("altitude_collector_email_template.txt");
        templateText = assignUserData(templateText, data);
        // The altitude goes in as a plain decimal, e.g. 1250 gives "1250".
        templateText = assign(templateText, "total_altitude", Integer.toString(collectedAltitude));
        return templateText;
    }

    /**
     * Assign user data.
     *
     * @param text the text
     * @param data the data
     * @return the string
     */
    private static String assignUserData(String text, Intent data) {
        text = assign(text, FIRSTNAME_KEY, data.getStringExtra(FIRSTNAME_KEY));
        text = assign(text, LASTNAME_KEY, data.getStringExtra(LASTNAME_KEY));
        text = assign(text, COUNTRY_KEY, data.getStringExtra(COUNTRY_KEY));
        text = assign(text, EMAIL_KEY, data.getStringExtra(EMAIL_KEY));
        // A missing newsletter extra counts as false and yields the "Nein" string.
        text = assign(text, NEWSLETTER_KEY, data.getBooleanExtra(NEWSLETTER_KEY, false) ? getString(R.string.Ja) : getString(R.string.Nein));

        // This is the device default language code, e.g. "de", not the app's resources.
        text = assign(text, "language", Locale.getDefault().getLanguage());

        String tos = getString(R.string.Ich_akzeptiere_die_Teilnahmebedingungen);
        // The newsletter clause goes before the final period, so the text stays one sentence
        // either way.
        if (data.getBooleanExtra(NEWSLETTER_KEY, false)) {
            tos = tos.concat(" ").concat(getString(R.string.und_moechte_gerne_den_Newsletter_erhalten));
        }
        tos = tos.concat(".");

        // accept_tos uses the "{% name %}" form without "=", so assign() cannot match it and it is
        // replaced here directly.
        return text.replaceAll("\\{\\% accept_tos \\%\\}", tos);
    }

    /**
     * Load template.
     *
     * @param file the file
     * @return the string
     */
    private static String loadTemplate(String file) {
        String templateUrl = AssetUtils.getUrl(MyApplication.getAppContext(), file);
        Template template = AssetUtils.loadTemplate(MyApplication.getAppContext(), templateUrl);
        // assign() relies on the "{%= name %}" placeholders still being present in this output.
        return template.out();
    }

    /**
     * Assign.
     *
     * @param text the text
     * @param valueName the value name
     * @param value the value
     * @return the string
     */
    private static String assign(String text, String valueName, String value) {
        // This matches "{%= name %}" with exactly one space on each side. value is taken
        // literally, "$" and "\" included. A null value fails, so every string extra must be set.
        return text.replaceAll("\\{\\%= " + valueName + " \\%\\}", Matcher.quoteReplacement(value));
    }

    /**
     * Gets the string.
     *
     * @param id the id
     * @return the string
     */
    private static String getString(int id) {
        return MyApplication.getStringValue(id);
    }

}
