/*
 * Tests the poll applet through a TestHost, which writes the poll text into a temporary code base
 * folder, answers parameter requests and shows the applet in a window before init() and start().
 * Most tests load POLL, then inspect the cards of cardPanel: one per page, plus a final results
 * card. Navigation is driven by handing button events straight to action() on the test thread. The
 * shared host is closed after each test, so the worker thread is stopped and the window disposed.
 * The colour and wrapping tests call static helpers and need no host.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ABPollMasterEvTest
{
    /**
     * Four pages, each ended by an end-of-page line, with stars marking right answers. For the
     * multiple list, the leading 4 and multiple precede the items 2, 3, 4 and 5, so the starred 2,
     * 3 and 5 sit at indexes 0, 1 and 3. Page 3 holds no question.
     */
    static final String POLL =
              "// a comment line is skipped\n"
            + "[label]Capital of France?;<break>;\n"
            + "[dropdown box]Berlin`*Paris`Rome\n"
            + "---[end of page]---\n"
            + "[textblock]a|b|c|d|e;no bracket;\n"
            + "[list]4`multiple`*2`*3`4`*5\n"
            + "---[end of page]---\n"
            + "[list]3`single`Mars`*Jupiter`Venus;[list]2`single`yes`no\n"
            + "---[end of page]---\n"
            + "[label]Thanks;[no question]\n"
            + "---[end of page]---\n";

    /**
     * Gives each test a fresh code base folder, removed afterwards, so poll files and images never
     * leak between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder ();

    /**
     * Kept in a field so close() can stop the worker and dispose the window even when an assertion
     * fails midway.
     */
    TestHost host;

    /**
     * The parseColor and wrapText tests never build a host, hence the null check.
     */
    @After public void close () throws Exception
    {
        if ( host != null ) host.close ();
    }

    /**
     * Parameters are read only when the applet asks for them, so callers may still add entries
     * after this returns and before init() or load().
     */
    TestHost host () throws Exception
    {
        host = new TestHost ( folder.getRoot ().toPath () ).file ( "quiz", POLL );
        host.parameters.put ( "INPUTFILE", "quiz" );
        return host;
    }

    /**
     * Children of cardPanel are in page order, so index lastPage is the results card.
     */
    static Container card ( ABPollMasterEv applet, int index )
    {
        return (Container) applet.cardPanel.getComponent ( index );
    }

    /**
     * Sends an ACTION_EVENT whose target is the button and whose argument is its label, as AWT
     * would on a click, but synchronously, so the test can assert right after.
     */
    void press ( Button button )
    {
        host.applet.action ( new Event ( button, Event.ACTION_EVENT, button.getLabel () ), button.getLabel () );
    }

    /**
     * Writes a solid-colour PNG beside the poll file, where the applet resolves image parameters
     * against its code base.
     */
    void image ( String name, int width, int height, Color colour ) throws Exception
    {
        BufferedImage image = new BufferedImage ( width, height, BufferedImage.TYPE_INT_RGB );
        Graphics graphics = image.getGraphics ();
        graphics.setColor ( colour );
        graphics.fillRect ( 0, 0, width, height );
        ImageIO.write ( image, "png", folder.newFile ( name ) );
    }

    /**
     * No INPUTFILE is set here, so the applet must fall back to reading the file named
     * poll-software.
     */
    @Test public void loadsOneCardPerPageFromTheDefaultPollFile () throws Exception
    {
        host = new TestHost ( folder.getRoot ().toPath () ).file ( "poll-software", POLL );
        ABPollMasterEv applet = host.load ().applet;

        assertTrue ( applet.finished );
        assertEquals ( 4, applet.questionTotal );
        assertEquals ( 4, applet.lastPage );
        assertEquals ( 5, applet.cardPanel.getComponentCount () );
        // resultArea is static, so the test checks that the last card owns it.
        assertSame ( card ( applet, 4 ), ABPollMasterEv.resultArea.getParent () );
    }

    @Test public void buildsEachElementOfAPage () throws Exception
    {
        ABPollMasterEv applet = host ().load ().applet;

        Container first = card ( applet, 0 );
        assertEquals ( 3, first.getComponentCount () );
        assertEquals ( "Capital of France?", ( (Label) first.getComponent ( 0 ) ).getText () );
        // <break> yields a Label with empty text.
        assertEquals ( "", ( (Label) first.getComponent ( 1 ) ).getText () );
        Choice choice = (Choice) first.getComponent ( 2 );
        assertEquals ( 3, choice.getItemCount () );
        assertEquals ( "Paris", choice.getItem ( 1 ) );

        Container second = card ( applet, 1 );
        assertEquals ( 2, second.getComponentCount () );
        TextArea block = (TextArea) second.getComponent ( 0 );
        // Each | ends a paragraph and adds a line holding one space, so the five parts give ten
        // lines, each ending in a newline.
        assertEquals ( "a\n \nb\n \nc\n \nd\n \ne\n", block.getText () );
        assertEquals ( ABPollMasterEv.maxRows, block.getRows () );
        List multiple = (List) second.getComponent ( 1 );
        assertTrue ( multiple.isMultipleMode () );
        assertEquals ( 4, multiple.getItemCount () );
        assertEquals ( "3", multiple.getItem ( 1 ) );

        assertFalse ( ( (List) card ( applet, 2 ).getComponent ( 0 ) ).isMultipleMode () );
        assertEquals ( 1, card ( applet, 3 ).getComponentCount () );
        assertEquals ( 1, applet.noQuestionCount );
    }

    /**
     * Prev on page 0 stays at 0, and next stops at lastPage, so lastPage + 1 presses still end on
     * the results card; prev from there returns to page 3.
     */
    @Test public void navigationMovesBetweenTheFirstAndTheResultsCard () throws Exception
    {
        ABPollMasterEv applet = host ().load ().applet;

        press ( applet.prevButton );
        assertEquals ( 0, applet.currentPage );
        for ( int i = 0; i <= applet.lastPage; i++ ) press ( applet.nextButton );
        assertEquals ( applet.lastPage, applet.currentPage );
        assertTrue ( card ( applet, applet.lastPage ).isVisible () );
        press ( applet.prevButton );
        assertEquals ( 3, applet.currentPage );
        assertTrue ( card ( applet, 3 ).isVisible () );
    }

    /**
     * Answer fills in only the current page. On page 0 it moves the choice to Paris and leaves the
     * hand-picked index 2 on page 1; on page 1 it replaces that pick with the starred indexes 0, 1
     * and 3.
     */
    @Test public void answerSetsOnlyTheCurrentPagesControls () throws Exception
    {
        ABPollMasterEv applet = host ().load ().applet;
        Choice choice = (Choice) card ( applet, 0 ).getComponent ( 2 );
        List multiple = (List) card ( applet, 1 ).getComponent ( 1 );
        multiple.select ( 2 );

        press ( applet.answerButton );
        assertEquals ( "Paris", choice.getSelectedItem () );
        assertArrayEquals ( new int[] { 2 }, multiple.getSelectedIndexes () );

        press ( applet.nextButton );
        press ( applet.answerButton );
        assertArrayEquals ( new int[] { 0, 1, 3 }, multiple.getSelectedIndexes () );
    }

    @Test public void theResultsCardScoresThePagesThatHoldAQuestion () throws Exception
    {
        ABPollMasterEv applet = host ().load ().applet;

        press ( applet.answerButton );                                    // page 0 right
        ( (List) card ( applet, 2 ).getComponent ( 0 ) ).select ( 1 );    // page 2 chosen by hand, page 1 left
        host.restart ();                                                  // the page left and visited again
        // Since next never passes lastPage, four presses always end on the results card.
        for ( int i = 0; i < applet.lastPage; i++ ) press ( applet.nextButton );

        // Page 0 counts via answer and page 2 via Jupiter picked by hand; page 1 keeps no right
        // pick, and page 3 has no question, which leaves three scored pages.
        assertEquals ( "You successfully answered 2 out of 3 correctly! ",
                ABPollMasterEv.resultArea.getText ().split ( "\n" )[0] );
    }

    /**
     * A decimal R,G,B colour must reach the applet, its navigation panel and buttons, and the page
     * content.
     */
    @Test public void backgroundColourAndHeadingImageReachEveryPage () throws Exception
    {
        image ( "heading.png", 100, 20, Color.red );
        host ().parameters.put ( "BACKGROUND_COLOR", "10,20,30" );
        host.parameters.put ( "heading_image", "heading.png" );
        ABPollMasterEv applet = host.load ().applet;

        Color colour = new Color ( 10, 20, 30 );
        assertEquals ( colour, applet.getBackground () );
        assertEquals ( colour, applet.navPanel.getBackground () );
        assertEquals ( colour, applet.nextButton.getBackground () );
        for ( int i = 0; i < applet.lastPage; i++ )
        {
            Container card = card ( applet, i );
            // The 20-pixel-high heading image is expected at x 90, with page content starting at y
            // 21, one pixel below it.
            assertEquals ( new Rectangle ( 90, 0, 100, 20 ), ( (ImagePanel) card.getComponent ( 0 ) ).getBounds () );
            assertEquals ( 21, card.getComponent ( 1 ).getY () );
        }
        Container page = (Container) card ( applet, 0 ).getComponent ( 1 );
        assertEquals ( colour, page.getComponent ( 0 ).getBackground () );
    }

    /**
     * Only init() runs first, so paint() shows the loading screen drawn by drawProgress, white at
     * (10, 10); after started(), the green background image covers that point.
     */
    @Test public void paintShowsTheLoadingScreenThenTheBackgroundImage () throws Exception
    {
        image ( "back.png", 300, 300, Color.green );
        host ().parameters.put ( "BACKGROUND_IMAGE", "back.png" );
        ABPollMasterEv applet = host.init ().applet;
        BufferedImage screen = new BufferedImage ( 300, 300, BufferedImage.TYPE_INT_RGB );

        applet.drawProgress ( 0 );
        applet.paint ( screen.getGraphics () );
        assertEquals ( Color.white.getRGB (), screen.getRGB ( 10, 10 ) );

        host.started ();
        applet.paint ( screen.getGraphics () );
        assertEquals ( Color.green.getRGB (), screen.getRGB ( 10, 10 ) );
    }

    @Test public void aCopyrightThatDoesNotMatchBuildsNoCards () throws Exception
    {
        host ().parameters.put ( "copyright", "someone else's notice" );
        ABPollMasterEv applet = host.load ().applet;

        assertFalse ( applet.finished );
        assertEquals ( 0, applet.cardPanel.getComponentCount () );
    }

    /**
     * Hex with a hash sign is read as RRGGBB, and decimal parts may carry spaces, with 300 clamped
     * down to 255. Four parts or an empty string give black, while -1 is not clamped and the call
     * throws.
     */
    @Test public void parseColorReadsHexAndClampedDecimalAndFallsBackToBlack ()
    {
        assertEquals ( new Color ( 255, 0, 255 ), ABPollMasterEv.parseColor ( "#FF00FF" ) );
        assertEquals ( new Color ( 255, 20, 5 ), ABPollMasterEv.parseColor ( "300, 20,5" ) );
        assertEquals ( Color.black, ABPollMasterEv.parseColor ( "1,2,3,4" ) );
        assertEquals ( Color.black, ABPollMasterEv.parseColor ( "" ) );
        assertThrows ( IllegalArgumentException.class, () -> ABPollMasterEv.parseColor ( "-1,0,0" ) );
    }

    /**
     * The bar starts at x 98, so at 40 percent the columns 98 to 137 take the fill colour, and
     * column 138 still shows the track colour.
     */
    @Test public void theLoadingBarFillsOnePixelAPercent () throws Exception
    {
        ABPollMasterEv applet = host ().init ().applet;

        applet.drawProgress ( 40 );
        BufferedImage bar = (BufferedImage) applet.offscreenImage;
        assertEquals ( new Color ( 200, 200, 255 ).getRGB (), bar.getRGB ( 98 + 39, 145 ) );
        assertEquals ( new Color ( 15, 15, 65 ).getRGB (), bar.getRGB ( 98 + 40, 145 ) );
    }

    @Test public void wrapTextBreaksAtTheWidthAtLineBreaksAndBetweenParagraphs ()
    {
        FontMetrics metrics = new BufferedImage ( 1, 1, BufferedImage.TYPE_INT_RGB ).getGraphics ()
                .getFontMetrics ( new Font ( Font.MONOSPACED, Font.PLAIN, 12 ) );
        // A monospaced font keeps widths fixed. At this width, the sum of the three words with
        // their trailing spaces, the test expects cc to move to a second line.
        int width = metrics.stringWidth ( "aa " ) + metrics.stringWidth ( "bb " ) + metrics.stringWidth ( "cc " );

        assertEquals ( "aa bb\ncc\n", ABPollMasterEv.wrapText ( "aa bb cc", width, metrics ) );
        // | ends a paragraph with a one-space line, while <LineBreak> only starts a new line, and
        // every output line ends in a newline.
        assertEquals ( "aa\n \nbb\n", ABPollMasterEv.wrapText ( "aa|bb", width, metrics ) );
        assertEquals ( "aa\nbb\n", ABPollMasterEv.wrapText ( "aa<LineBreak>bb", width, metrics ) );
    }
}
