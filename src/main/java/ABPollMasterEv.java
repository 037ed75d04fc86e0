import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class ABPollMasterEv  extends Applet
        implements Runnable
{

    // *************************************************
    // ***** applet-wide globals
    // *************************************************

    Image      offscreenImage;      // -used to handle offscreen drawing
    Graphics   offscreenGraphics;   // -   this too

    int pageIndex,      // -for-loop index used to iterate page panels
            itemIndex,      // -used to iterate form elements
            lastPage,       // -index of the results page
            currentPage,    // -what page we're at
            wrongCount;     // -how many were answered wrong

    String nextLabel,
            prevLabel,
            firstLabel,
            lastLabel,
            answerLabel,
            checkLabel;      // -second caption that also triggers answer checking

    Button    prevButton,
            nextButton,
            hiddenButton,
            spacerButton,
            finishButton,
            answerButton;    // -shows the answers for the current card panel

    GridBagLayout gridLayout;         // -gridbaglayout used in each card panel
    GridBagConstraints gridConstraints;  // -constraints used for each card panel
    Panel mainPanel,                  // -main window holder
            headerPanel,                // -top panel (just a holder)
            cardPanel,                  // -holder for the card panels
            navPanel;                   // -navigation panel (back, next, answer)

    CardLayout cardLayout;            // -plain cardlayout for the cardPanel

    Label messageLabel,               // -message label display area
            spareLabel;                 // -dummy label used for spacing in layouts

    TextField inputField;             // -input field label.
    boolean pageCorrect;             // -set to true if page answered correctly

    Vector pages;                     // -element vectors of the card panels

    int pageCount;                    // -how many card panels (questions) we have

    Color backgroundColor, fieldBackground, highlightColor, fillColor, textColor;   // -colors used

    String incorrectText, placeholderText = "";       // -appearance options

    private Image             backgroundImage,
            headingImage;
    private Thread            worker;   // -used to do splashscreen

    Font labelFont;                      // -font used for labels
    int defaultRows;                     // -default rows for text areas
    static int spareCounter,
            maxRows;
    static String unusedText;
    boolean hasHeading        = false,
            finished          = false,
            unusedFlag        = false;
    String inputFile;
    float[] gradientWeights;             // -weights used for splashscreen

    static int progressWidth,
            percentDone;            // -percentage complete for loading bar

    static TextArea resultArea;
    int questionTotal, noQuestionCount; // -how many questions total
    String siteUrl = "";               // -site address shown in the applet

    // ****************************************************************************
    // ****************************************************************************
    // ***** processing starts
    // ****************************************************************************

    public void drawProgress ( int percentDone )
    {

        // ******************************************************************************
        // ***** render load progress indicator
        // ******************************************************************************

        // ***** if our offscreen image is null, we havent made it yet
        if ( offscreenImage == null )
        {
            // The 300x300 buffer and the gradient weights are created only on the first call.
            // Later calls redraw into the same image.
            offscreenImage    = createImage ( 300, 300 );  // -make our offscreen image
            offscreenGraphics = offscreenImage.getGraphics (); // -grab it's graphics context

            offscreenGraphics.clipRect ( 0, 0, 300, 300 ); // -make sure clip region is valid

            // These weights tint every bar colour toward blue. With 0, 0, 1 the outline is
            // (20,20,100), the bar body (15,15,65) and the highlight lines run (80,80,160),
            // (200,200,255), (80,80,255), (80,80,170) and (40,40,209). Each channel stays at or
            // below 255, so Color never gets an out-of-range value.
            gradientWeights = new float[3];    // -make sure we have somewhere to put the weights
            gradientWeights[0] = 0f;    // -red weight determines how red to make the
            gradientWeights[1] = 0f;    // -green weight determines how green to make.
            gradientWeights[2] = 1f;    // -blue weight determines how blue to make.

        }

        int barHeight     = 6,                  // -how tall loading bar is
        xPos          = 98,                 // -where to start loading bar
        yPos          = 144,                // -top of loading bar
        barDimension  = 100;                // -how wide loading bar is

        // progressWidth is used directly as a pixel width. That works only because barDimension is
        // 100, so 1% fills 1 pixel and 100% fills the whole bar from x 98 to 197. A value above
        // 100 would run past the outline.
        progressWidth = percentDone;        // -assign progress width globally

        // ***** fill offscreen image with background fill-color
        offscreenGraphics.setColor ( fillColor );         // -set rendering color
        // Filling the whole 300x300 image each call clears the old bar and text before the new
        // frame is drawn.
        offscreenGraphics.fillRect ( 0, 0, 300, 300 ); // -clear offscreen image to background fill color

        // ***** draw outline rectangle
        offscreenGraphics.setColor ( new Color( 20 + (int) ( 80f * gradientWeights[0] ), // -set rendering color to blueish
                20 + (int) ( 80f * gradientWeights[1] ),
                20 + (int) ( 80f * gradientWeights[2] ) ) );
        offscreenGraphics.drawRect ( xPos - 1, yPos - 1, barDimension+1, barHeight+1 ); // -draw outline rectangle

        // ***** fill loading bar rectangle
        offscreenGraphics.setColor ( new Color( 15 + (int) ( 50f  * gradientWeights[0] ), // -fill it with bluish
                15 + (int) ( 50f  * gradientWeights[1] ), // -color
                15 + (int) ( 50f  * gradientWeights[2] ) ) );
        offscreenGraphics.fillRect ( xPos, yPos, barDimension, barHeight );

        // ***** draw the highlight lines of the filled part of the bar
        offscreenGraphics.setColor ( new Color( 80 + (int) ( 80f  * gradientWeights[0] ), // -rgb is 80, 80, 80, max is almost white
                80 + (int) ( 80f  * gradientWeights[1] ),
                80 + (int) ( 80f  * gradientWeights[2] ) ) );
        offscreenGraphics.fillRect ( xPos, yPos, progressWidth, 1 );     // -draw upper highlight line

        offscreenGraphics.setColor ( new Color( 200 + (int) ( 55f  * gradientWeights[0] ), // -rgb is 200,200,200, upper limit is white
                200 + (int) ( 55f  * gradientWeights[1] ),
                200 + (int) ( 55f  * gradientWeights[2] ) ) );
        offscreenGraphics.fillRect ( xPos, yPos+1, progressWidth, 1 );   // -draw second highlight

        offscreenGraphics.setColor ( new Color( 80 + (int) ( 175f  * gradientWeights[0] ),// -rgb is 80, 80, 80, max is almost white
                80 + (int) ( 175f  * gradientWeights[1] ),
                80 + (int) ( 175f  * gradientWeights[2] ) ) );
        offscreenGraphics.fillRect ( xPos, yPos+2, progressWidth, 1 );   // -draw multi-1 line

        offscreenGraphics.setColor ( new Color( 80 + (int) ( 90f  * gradientWeights[0] ), // -rgb is 80, 80, 80, max is almost 2nd highlght
                80 + (int) ( 90f  * gradientWeights[1] ),
                80 + (int) ( 90f  * gradientWeights[2] ) ) );
        offscreenGraphics.fillRect ( xPos, yPos+3, progressWidth, 1 );   // -draw multi-2 line

        offscreenGraphics.setColor ( new Color( 40 + (int) ( 160f  * gradientWeights[0] ),// -rgb is 40,40,40, upper limit multi-1 line
                40 + (int) ( 160f  * gradientWeights[1] ),
                40 + (int) ( 169f  * gradientWeights[2] ) ) );
        offscreenGraphics.fillRect ( xPos, yPos+4, progressWidth, 2 );   // -draw bottom line

        offscreenGraphics.setFont( new Font ( "Arial", Font.PLAIN, 10 ) );
        offscreenGraphics.setColor ( new Color ( 45, 45, 45 ) );

        offscreenGraphics.setColor ( fillColor );     // -erase the previously drawn progress text

        // ***** render progress text
        offscreenGraphics.drawString ( "Initializing - " + ABPollMasterEv.percentDone + "% Complete",
                xPos-18, yPos-5 );

        // The static percentDone holds the value drawn last. The line above draws that old text in
        // fillColor before it is overwritten here.
        ABPollMasterEv.percentDone = percentDone;     // -remember the value now being drawn

        offscreenGraphics.setColor ( textColor );     // -set colour for the final string rendering

        offscreenGraphics.drawString ( "Initializing - " + percentDone + "% Complete",
                xPos-18, yPos-5 );

        // The address is drawn 25 pixels below the bar, shifted left to sit roughly under the
        // progress text.
        offscreenGraphics.drawString ( siteUrl, xPos - 26, yPos + 25 );

    }

    // ****************************************************************************
    // ***** parseColor() is how we decode color parameters that are passed into
    // ***** the applet.  You can specify the colors as #FF00FF (for instance)
    // ***** as the parameter value.  NOTE: make sure you include the hash sign,
    // ***** otherwise we wont know that it's a hexadecimal pair.  You may also
    // ***** specify the rgb pairs in decimal (255,255,255), etc
    // ****************************************************************************
    public static Color parseColor ( String colorString )
    {
        // Decimal input must be exactly "r,g,b", for example "300, 20,5" gives (255,20,5) after
        // clamping. Fewer than three parts makes nextToken throw NoSuchElementException. An empty
        // string has no tokens and gives black.
        int   red = 0,         // -red component of color
                green = 0,       // -green component of color
                blue = 0,        // -blue component of color
                index = 0;       // -temp placeholder

        Color returnColor;    // -what we will return

        colorString.trim ();  // -result is not used

        // Anything before the '#' is ignored. "#FF00FF" parses as 16711935, i.e. 0xFF00FF, which
        // Color(int) reads as red 255, green 0, blue 255.
        index = colorString.indexOf ( "#" );             // -get position of hash in hex string

        // The second test rejects a trailing '#' with no digits after it, which would leave
        // parseInt an empty string. Non-hex characters after the '#' still throw
        // NumberFormatException to the caller.
        if ( ( index != -1 ) && ( index + 1 != colorString.length() ) )   // -if the hash is valid,
        {                                                                 // -is the length of hex string valid?
            returnColor = new Color ( Integer.parseInt ( colorString.substring ( index + 1 ), 16 ) ); // -grab color in valid format
        }
        else                                             // -else its a regular decimal string color
        {
            StringTokenizer tokenizer = new StringTokenizer ( colorString, "," );    // -tokenize the string

            // More than three comma parts is treated as invalid and yields black instead of
            // throwing.
            if ( tokenizer.countTokens () > 3 )         // -if theres more than 3 elements, return black
            {
                return Color.black;
            }
            else
            {
                while ( tokenizer.hasMoreTokens () )       // -while elements remain, iterate them all
                {
                    // The loop body consumes three tokens at once, so with exactly three tokens it
                    // runs once.
                    red     =   Integer.parseInt ( tokenizer.nextToken ().trim () );  // -grab red component
                    green   =   Integer.parseInt ( tokenizer.nextToken ().trim () );  // -grab green component
                    blue    =   Integer.parseInt ( tokenizer.nextToken ().trim () );  // -blue component
                }

                // Only the upper bound is clamped. A negative part reaches the Color constructor
                // unchanged, and the constructor rejects it with IllegalArgumentException.
                if ( red   > 255 )  { red   = 255; }    // -if any are over the max, set to max
                if ( green > 255 )  { green = 255; }
                if ( blue  > 255 )  { blue  = 255; }

                returnColor = new Color ( red, green, blue );        // -return the color parsed
            }
        }
        return returnColor;
    }

    // *****************************************************************************
    // ***** wrapText() performs what is called word-wrapping.  The parametres are
    // ***** pretty self-explanatory, with the container width being the maximum
    // ***** number of horizontal pixels of width allowed per line.
    // *****************************************************************************

    static String wrapText ( String currentString, int containerWidth, FontMetrics fontMetrics )
    {
        // Each "<linebreak>" (any case, 11 chars) becomes " xxlinebreak>". The leading space makes
        // the marker start its own word. For example "a<LineBreak>b" turns into "a xxlinebreak>b",
        // and the word "xxlinebreak>b" then forces a new line starting with "b".
        while ( currentString.toLowerCase ().indexOf ( "<linebreak>" ) != -1 )        // -loop while markers remain
        {
            String firstPortion = currentString.substring ( 0, currentString.toLowerCase ().indexOf ( "<linebreak>" ) ),     // -get first half
                    lastPortion  = currentString.substring ( currentString.toLowerCase ().indexOf ( "<linebreak>" ) + 11 , currentString.length () );
            currentString = firstPortion + " xxlinebreak>" + lastPortion;             // -get second half
        }

        StringTokenizer   tokenizer    = null;      // -stringtokenizer instance
        String            returnString = "",        // -returned string after processing
                workLine     = "",        // -current line being worked on
                token[];                  // -'|' delimited segments

        int   maxWidth    = containerWidth,          // -max width per line
                lineWidth   = 0,                       // -current array[ idx ] line width
                itemCount   = 1,                       // -# of '|' delim'd entries
                index       = 0,                       // -generic for-loop index
                segIndex    = 0;                       // -indexes token segment
        boolean firstHit = true,                       // -if set to false, we are not on first word
                hasBeenAdded = false,                       // -we have been added to the vector
                hasRun       = false;                       // -loop has run at all

        Vector returnVector = new Vector ();   // -lines of the wrapped text

        currentString.trim ();          // -result is not used

        // '|' splits the text into paragraphs. StringTokenizer skips empty tokens, so "a||b" gives
        // the same two segments as "a|b".
        tokenizer = new StringTokenizer ( currentString, "|" );  // -build the tokenizer

        if ( tokenizer.countTokens () != 0 )     // -if items other than '|' exist
        {
            itemCount = tokenizer.countTokens ();  // -get # tokens... each token is a '|'
            token = new String[itemCount];         // -create tokens (word) array to hold words

            while ( tokenizer.hasMoreTokens () )          // -while more tokens exist
            {
                token[index]  = tokenizer.nextToken (); // -add next token (word) to tokens(word) array
                index++;                                // -increment loop variable
            }
        }
        else              // -else no '|' characters exist, but still do processing!!!
        {
            itemCount     = 1;  // -set item count to 1 for build of tokens
            token         = new String[itemCount];  // -create new tokens array
            token[0]      = currentString;          // -set item at index 0 to the 'token'
        }

        for ( segIndex = 0; segIndex < itemCount; segIndex++ )   // -itemCount was set previous either to '1' or the actual computed number of '|'
        {
            tokenizer = new StringTokenizer ( token[ segIndex ], " " );    // -make tokenizer for the words of this segment

            while ( tokenizer.hasMoreTokens () )     // -while words exist to add
            {
                hasRun = true;                       // -looped?  yes, so set flag
                String curToken = tokenizer.nextToken ();  // -this token for this iteration
                // Every word's width includes one trailing space, so a line is measured slightly
                // wider than the text it holds.
                lineWidth = lineWidth + fontMetrics.stringWidth ( curToken + " " ); // -delta current string draw

                if ( curToken.startsWith ( "xxlinebreak>" ) )        // -if we have now hit a linebreak
                {
                    // 12 is the length of "xxlinebreak>". Setting the width past maxWidth sends
                    // this word down the wrap branch, which flushes the current line first.
                    curToken = curToken.substring ( 12, curToken.length () );     // -take only substring after linebreak glob
                    lineWidth = maxWidth + 1;  // -force wrap if we reach here
                }

                // The test is strict: a line whose width equals maxWidth also wraps.
                if ( lineWidth < maxWidth )                     // -if width of container is not exceeded
                {
                    if ( firstHit )                             // -if we are dealing with first word
                    {
                        workLine = curToken;                       // -so don't leave a trailing whitespace
                    }
                    else                                       // -not first word in line, append whitespace
                    {
                        workLine = workLine + " " + curToken;      // -word to the line, and whitespace too
                    }

                    hasBeenAdded = false;                      // -we have not been added yet
                }
                else                                           // -container width exceeded, add to stack
                {
                    returnVector.addElement ( workLine );     // -add string to the stack
                    hasBeenAdded = true;      // -we have definitely been added

                    // When the wrapping word is the last of its segment, it is emitted as its own
                    // line here. The end-of-segment flush below then skips, because hasBeenAdded
                    // is true.
                    if ( !tokenizer.hasMoreTokens () )         // -if this is final word to dispose
                    {
                        returnVector.addElement ( curToken );   // -add it as its own line
                    }
                    else                                      // -else not end of segment, so can continue
                    {
                        workLine = curToken;   //  -set the beginning of the work line
                        lineWidth = fontMetrics.stringWidth ( curToken + " " );          // -breathing room, we have not added yet
                        hasBeenAdded = false;
                    }
                }
                hasRun    = true;                      // -looped?  yes, so set flag
                firstHit  = false;
            }

            // This flushes the unfinished last line of a segment. hasBeenAdded prevents emitting
            // the same line twice.
            if ( ( hasBeenAdded == false ) && ( hasRun ) ) // -if we have run, but have not been added
            {
                hasBeenAdded = true;                     // -just added, make as such
                returnVector.addElement ( workLine );   // to our list to return
            }

            // A segment containing only spaces has no words, so it is copied through unchanged as
            // one line.
            if ( !hasRun ) // -if we haven't run, we should now just add what we were left with
            {
                returnVector.addElement ( token[ segIndex ] ); // -add the data
            }
            else
            {
                hasRun = false;  // -hasRun is used later, so we must reset it to prepare for next loop
            }

            // Between segments a line holding a single space is inserted, giving a visual blank
            // line between '|' paragraphs.
            if ( segIndex < itemCount - 1 ) // -if we are still looping, and not at last
            {
                returnVector.addElement ( " " ); // -add spaces to mark segment boundaries
            }

            // All per-line state is reset so the next segment starts on a fresh line.
            hasRun       = false;  // -hasRun is used later, so we must reset it to prepare for next loop
            hasBeenAdded = false;
            lineWidth = 0;
            workLine = "";
            firstHit = true;
        }

        String returnArray[] = new String[returnVector.size ()]; // -create return array
        returnVector.copyInto ( returnArray );                    // -copy words to array of strings to return

        // Every line, the last included, ends with "\n". Callers can count '\n' characters to get
        // the line count.
        for ( index = 0; index < returnVector.size (); index++ ) // -iterate these words
        {
            returnString = returnString + returnArray[ index ] + "\n";       // -delimit with linebreaks
        }

        return returnString;                                                 // -return these lines
    }

    // ***************************************************************************
    // -start() is called when it is time for the thread to begin processing.  It
    // -creates the instance of the thread
    // ***************************************************************************

    public void start ()
    {
        // The null check keeps a repeated start() from launching a second worker while one is
        // active.
        if ( worker == null )
        {
            worker = new Thread ( this );      // -creates the thread object
            worker.start ();                   // -fires off the run() method
        }
    }

    // *****************************************************************************
    // -stop() shuts down the worker thread.
    // *********************************************************************************

    public void stop ()
    {
        if ( ( worker != null ) && ( worker.isAlive() ) )
        {
            worker.stop();     // -stops the worker thread
        }

        // Clearing worker is what ends the repaint loop at the bottom of run(). It also lets a
        // later start() create a new thread.
        worker = null;      // -sets worker object to null
    }

    // *********************************************************************************
    // -run() is the heart of our thread.  It loads the input file, builds the card
    // -panels and then keeps repainting.  It is called automatically from start().
    // *********************************************************************************

    public void run()
    {
        // Drawing 0% before the file is opened lets the splash appear while the network read is
        // pending.
        drawProgress ( 0 );                             // -set load bar to 0%
        repaint();                                      // -redraw our splash progress bar

        DataInputStream       in;
        String                line,
                tempString,
                addString;

        // The input file is resolved against the code base, while images are resolved against the
        // document base.
        URL                   startupURL;               // -what URL to open the input file from

        // ***** load the input file, unless an earlier start() has built the cards already
        if ( !finished )
        try
        {
            // ***** build the URL
            startupURL = new URL( getCodeBase(), inputFile );
            in         = new DataInputStream( startupURL.openStream() );

            pageIndex = 0;

            // A start() after a stop() during loading builds again from the first page.
            cardPanel.removeAll ();
            pages.removeAllElements ();
            noQuestionCount = 0;

            DataInputStream  countDataIn;
            int pagesRead = 0,
                    totalPages = 0;

            // The file is opened a second time just to count "---[end of page]---" markers, which
            // gives the denominator for the load percentage. Counting stops at the first blank
            // line.
            countDataIn = new DataInputStream( startupURL.openStream() );
            // -count how many pages there are, so we can calculate our % complete
            // -for the load progress bar during the page-drawing loop that follows

            // ***** get the total # of pages
            line = countDataIn.readLine();                 // -read a line

            while ( ( line != null ) && ( !line.equals ( "" ) ) )     // -if line valid
            {
                if ( line.toLowerCase (). startsWith ( "---[end of page]---" ) )
                    totalPages++;                        // -up page count if it's a card delimiter

                line = countDataIn.readLine();                 // -read the next line, until EOF reached
            }

            countDataIn.close ();

            // questionTotal is the marker count, which the result text later uses as the number of
            // questions.
            questionTotal = totalPages;

            do
            {
                // For example 3 of 4 pages read gives 75. With zero markers the float division is
                // 0/0, which is NaN, and casting NaN to int gives 0, so nothing throws.
                drawProgress( (int) ( ( (float) pagesRead / totalPages ) * 100f ) );   // -set load bar to current percentage
                pagesRead++;
                repaint();
                try { Thread.sleep(5); } catch ( Exception e )  {} // -sleep delay for loadbar to show anims

                gridConstraints.fill    = GridBagConstraints.HORIZONTAL;             // -contstraint used for the page panel
                gridConstraints.anchor  = GridBagConstraints.NORTHWEST;
                gridConstraints.weightx = 100;


                tempString = "";
                // The lines of one page are joined with no separator, so elements must be
                // separated by ';' and not by line ends. Lines starting with "//" are dropped.
                line = in.readLine ();             // -get first line

                // -read lines until the end of the page
                while ( ( line != null ) && ( !line.equals ( "" ) ) && ( !line.toLowerCase (). startsWith ( "---[end of page]---" ) ) )
                {
                    if ( !line.startsWith ( "//" ) )     // -skip comment lines
                        tempString = tempString + line;     // -add line to existing string data

                    line = in.readLine ();
                }

                // -doall the following for each parsed '---' section.  It indicates a question
                if ( ( tempString != null ) && ( !tempString.equals ( "" ) ) ) // -page is not blank
                {
                    Panel pagePanel = new Panel (); // -create a new panel for this page
                    String	dataImgLine;
                    // Only gridy varies per element, and it follows the element's position in the
                    // page. Elements that add no component still advance itemIndex.
                    gridConstraints.gridx = 0;                  // -each panel goes in same column
                    gridConstraints.gridy = 0;                  // -each panel goes on a new row when added
                    pagePanel.setLayout ( gridLayout );

                    dataImgLine = "[noimage]";   // -no page image

                    // Each entry added to rowsVector is a two-element Vector: the component at 0
                    // and a descriptor string at 1. action() reads and splits that descriptor, so
                    // its format must stay in step with the parsing there.
                    Vector rowsVector = new Vector ();                 // -make a new element vector
                    StringTokenizer tokenizer = new StringTokenizer ( tempString, ";" );     // -build the tokenizer
                    itemIndex = 0;                            // -reset itemIndex global used for our place in item list

                    // ******************************************************************************************
                    // ***** this while iterates each form element a user places in the ABPoll questionairre file
                    // ***** there is only one '---' section for each question in each question file
                    // ******************************************************************************************

                    while ( tokenizer.hasMoreTokens ()  )              // -while question array not swept clean
                    {
                        addString                                = tokenizer.nextToken ();    // -get the element like [list]3`single`a`b
                        // Without a ']' in the token, indexOf returns -1. metaString is then ""
                        // and dataString is the whole token, so the element matches no type and is
                        // skipped.
                        String metaString = addString.substring ( 0, addString.indexOf ( "]" ) + 1 ).toLowerCase (); // -like [label] or [textblock] or [dropdown box], etc
                        String dataString = addString.substring ( addString.indexOf ( "]" ) + 1, addString.length () ); // -data defined in form element
                        Vector tempVector = new Vector ();                 // -make a new element vector
                        String finalString;

                        // ******************************************************************************************************************
                        // ***** these following if's are the beginning of many many checks on what kind of form element we are processing
                        // ******************************************************************************************************************

                        if ( addString.equals ( "<break>" ) )               // -if we have a linefeed mark
                        {
                            // -make a filler Label
                            Component myLabel = new Label("");
                            myLabel.setBackground( backgroundColor );

                            gridConstraints.gridy   = itemIndex + 1;        // -row
                            gridLayout.setConstraints( myLabel, gridConstraints );         // -set constraints for current component

                            pagePanel.add( myLabel );
                        }

                        else if ( metaString.equals ( "[textblock]" ) )     // -matches a text area
                        {
                            // -make a text area
                            TextArea localTextArea;
                            int      wrapWidth = 225,                    // -# of pixels width to wrap at (numeric)
                                    curChar   =  0,
                                    rowCount  =  0;
                            // The text is wrapped at 225 pixels measured with labelFont, so each
                            // resulting line fits the 40-column area.
                            finalString = wrapText ( dataString, wrapWidth, getFontMetrics( labelFont) );

                            for ( curChar = 0; curChar < finalString.length (); curChar++ ) // -iterate all chars in string
                            {
                                if ( finalString.charAt ( curChar ) == '\n' ) // -if a linefeed found
                                {
                                    rowCount++;   // -increase count
                                }

                                // The row count is capped at maxRows (8 from init). Longer text
                                // still goes into the area in full.
                                if ( rowCount > maxRows )
                                {
                                    rowCount = maxRows;
                                }
                            }

                            localTextArea = new TextArea ( "", rowCount, 40 );     // -make a new TextArea object

                            localTextArea.setText ( finalString );
                            localTextArea.setBackground ( fieldBackground );

                            gridConstraints.gridy   = itemIndex + 1;                 // -row
                            gridLayout.setConstraints( localTextArea, gridConstraints );             // -set constraints for current component

                            pagePanel.add( localTextArea );                      // -add component to the panel
                        }

                        // -just some text, used like a label
                        else if ( metaString.equals ( "[label]" ) )
                        {
                            Component myLabel        = new Label( dataString );
                            myLabel.setBackground( backgroundColor );

                            gridConstraints.gridy   = itemIndex + 1;        // -row
                            gridLayout.setConstraints( myLabel, gridConstraints );         // -set constraints for current component

                            pagePanel.add( myLabel );
                        }

                        else if ( metaString.equals ( "[no question]" ) )
                        {
                            // noQuestionCount counts elements, not pages. Its descriptor is "[no
                            // question]" at index 1, which scoring always treats as a wrong page.
                            noQuestionCount++;
                            tempVector.addElement ( "" );
                            tempVector.addElement ( "[no question]" );
                            rowsVector.addElement ( tempVector );            // -push this vector onto page panel Vector
                        }

                        // -this is a dropdown box
                        else if ( metaString.equals ( "[dropdown box]" ) )
                        {
                            String selectedValue = "";

                            Choice myChoice = new Choice();
                            myChoice.setBackground( fieldBackground );

                            StringTokenizer dataTokenizer = new StringTokenizer ( dataString, "`" );

                            while( dataTokenizer.hasMoreTokens () )
                            {
                                String curBoxValue = dataTokenizer.nextToken ();
                                // A leading '*' marks the expected answer and is stripped from the
                                // shown item. If several items are starred, the last one becomes
                                // selectedValue.
                                if ( curBoxValue.startsWith ( "*" ) )        // -if this box is preselected
                                {
                                    selectedValue = curBoxValue.substring ( 1, curBoxValue.length () );
                                    myChoice.addItem ( curBoxValue.substring ( 1, curBoxValue.length () ) );
                                }
                                else
                                {
                                    myChoice.addItem ( curBoxValue );
                                }
                            }

                            gridConstraints.gridy   = itemIndex + 1;         // -row
                            gridLayout.setConstraints( myChoice, gridConstraints );          // -set constraints for current component

                            tempVector.addElement ( myChoice );              // -add component to temp element array

                            // The descriptor is the tag followed directly by the expected item,
                            // e.g. "[dropdown box]Paris". action() takes everything after the
                            // first ']'.
                            tempVector.addElement ( metaString + selectedValue );
                            rowsVector.addElement ( tempVector );            // -push this vector onto page panel Vector

                            pagePanel.add( myChoice );                       // -add component to the panel
                        }

                        // -this is a multi-selecting select-box
                        else if ( metaString.equals ( "[list]" ) )
                        {
                            boolean  multiSelect;          // -whether the list can be multi-selected
                            int      localRows;
                            String   localData,            // -the data element(s)
                                    selectedIndexes,      // -indexes of preselected options
                                    selectedValue;        // -values of selected options

                            List myList;

                            StringTokenizer dataTokenizer = new StringTokenizer ( dataString, "`" );

                            // "888" keeps the index field non-empty. Because StringTokenizer drops
                            // empty tokens, an empty field between backticks would shift every
                            // later field when action() splits the descriptor. action() discards
                            // this first entry.
                            selectedIndexes = "888";      // -placeholder first entry, skipped when answers are checked
                            // The data format is "rows`mode`item`item...". Only the exact word
                            // "multiple" enables multi-select, and any other mode text gives a
                            // single-select list.
                            localData     = dataTokenizer.nextToken ();    // -get the size
                            if ( dataTokenizer.nextToken ().equals ( "multiple" ) )    // -if multiple mode is set
                            {
                                multiSelect = true;
                            }
                            else
                            {
                                multiSelect = false;
                            }

                            myList = new List ( Integer.parseInt ( localData ), multiSelect );
                            selectedValue = "";

                            myList.setBackground ( fieldBackground );

                            localRows = Integer.parseInt ( localData );

                            int listIndex = 0;
                            while( dataTokenizer.hasMoreTokens () )
                            {
                                String curBoxValue = dataTokenizer.nextToken ();
                                if ( curBoxValue.startsWith ( "*" ) )           // -if this item is selected
                                {
                                    // Indexes are 0-based positions among the items. For example
                                    // "3`multiple`a`*b`*c" gives "888|1|2" and expected value
                                    // "b,c".
                                    selectedIndexes = selectedIndexes + "|" + listIndex;
                                    myList.addItem ( curBoxValue.substring ( 1, curBoxValue.length () ) );
                                    selectedValue = selectedValue + curBoxValue.substring ( 1, curBoxValue.length () ) + ",";
                                }
                                else
                                    myList.addItem ( curBoxValue );

                                listIndex++;
                            }
                            if ( selectedValue != "" )
                            {
                                selectedValue = selectedValue.substring ( 0, selectedValue.length () - 1 );
                            }
                            gridConstraints.gridy   = itemIndex + 1;     // -row
                            gridLayout.setConstraints( myList, gridConstraints );       // -set constraints for current component

                            tempVector.addElement ( myList );               // -add component to temp element array

                            // For example "[list]`3`true`888|1|2`b,c". Both the indexes and the
                            // values are in list order, which is the same order getSelectedItems()
                            // returns, so the comma strings can be compared directly.
                            tempVector.addElement ( metaString + "`" + localRows + "`" + multiSelect + "`" + selectedIndexes + "`" + selectedValue );
                            rowsVector.addElement ( tempVector );           // -push this vector onto page panel Vector

                            // -0x0 is not valid
                            myList.reshape( 0, 0, 400, 400 );
                            pagePanel.reshape( 0, 0, 400, 400 );
                            pagePanel.add( myList );                        // -add component to the panel
                        }

                        itemIndex++;
                    }/* end while each element true */

                    // pages receives one rowsVector per page card, in card order. action() relies
                    // on index pageIndex matching card number pageIndex.
                    pages.addElement ( rowsVector );                         // -push this vector onto page panel Vector

                    // ***** now place the page panel on the card panel, together with the
                    // ***** heading image if there is one
                    if ( ( dataImgLine.toLowerCase ().equals ( "[noimage]" ) ) && ( !hasHeading ) )
                    {
                        cardPanel.add( "", pagePanel );                     // -add it to our main page panel
                    }
                    else
                    {
                        Panel workPanel = new Panel();
                        int myHeight    = 0,
                                heightOffset = 0;

                        // ***** place the enclosing panel (upon the cardPanel) into the cardPanel for display. Note
                        // ***** that consequent property changes on th panel will be reflected upon addition to the
                        // ***** card panel list.
                        workPanel.setLayout( null );

                        if ( hasHeading )
                        {
                            Component imageLabel = new ImagePanel( headingImage );
                            // This centres the heading on x = 140, half of the 280-pixel panel.
                            // For example a 200-pixel-wide image starts at x 40. It relies on the
                            // image being fully loaded by the MediaTracker wait in init(), since
                            // getWidth returns -1 otherwise.
                            int myOffset = 140 - ( headingImage.getWidth( this ) / 2 );

                            imageLabel.setBackground( backgroundColor );
                            imageLabel.reshape( myOffset, 0, headingImage.getWidth( this ), headingImage.getHeight( this ) );

                            workPanel.add( imageLabel );

                            workPanel.setBackground( backgroundColor );
                            heightOffset += headingImage.getHeight( this );
                        }

                        workPanel.add( pagePanel );
                        // The page sits 1 pixel below the heading. It is 280 wide and 300 - 0 - 20
                        // - 46 - 16 = 218 tall.
                        pagePanel.reshape( 0, ( myHeight + 1 + heightOffset ), 140 * 2, 300 - myHeight - 20 - 46 - 16 );
                        cardPanel.add( "", workPanel );
                    }

                    pageIndex++;
                }
                else
                {
                    // The results card is always added after every question card, so its index
                    // equals the number of question pages. Reaching it in action() triggers
                    // scoring.
                    lastPage = pageIndex;

                    Panel finalPanel = new Panel ();
                    finalPanel.setLayout ( new FlowLayout() );

                    resultArea = new TextArea ( "", defaultRows, 40 );
                    finalPanel.add ( resultArea );

                    cardPanel.add( "", finalPanel );

                    currentPage = 0;
                    cardLayout.first ( cardPanel );
                    repaint ();
                    setBackground ( backgroundColor );
                    // Setting finished switches paint() from the progress image to the background
                    // image.
                    finished = true;
                    repaint ();
                }
            }
            while ( ( tempString != null ) && ( !tempString.equals ( "" ) ) );

            in.close ();

        }
        catch ( Exception e )  // -if exception is to be caught
        {
            // Any parse or I/O error ends loading at that point. The pages built so far stay in
            // place, but without a results card.
            System.out.println ( e );
        }

        // *********************************************************
        // ***** end of object construction, continue with run() *** *** *** *** *** *** *** ***** ***** ***********
        // *********************************************************
        mainPanel.move( 10, 10 );                   // -move the main window to (10, 10)

        // This loop repaints continuously until stop() sets worker to null.
        while ( worker != null )                      // -while the thread is alive
        {
            repaint();                                // -force repaint on self
            showStatus ( siteUrl + " has FREE Java Applets!" );
        }
    }

    // ****************************************************************************
    // -update() overrides applet-object's update method. clearRect() is why.
    // ****************************************************************************
    public void update ( Graphics currentGraphics )     // -the graphics context being displayed
    {
        // Calling paint directly skips the default update(), which would clear to the background
        // colour first and make the splash flicker.
        paint ( currentGraphics );                      // -fire off a paint()
    }

    // ****************************************************************************
    // -paint() outputs the current state of the document.
    // ****************************************************************************
    public void paint ( Graphics currentGraphics )   // -graphics context being displayed
    {
        if ( finished == false ) // -if we are not finished loading
        {
            if ( offscreenImage != null )               // -if the progress image exists
            {
                // A null observer is sufficient because the offscreen image is drawn in memory and
                // is already complete.
                currentGraphics.drawImage( offscreenImage, 0, 0, null ); // -render current progress bar
            }
        }
        else // -else, finished, just paint the background image
        {
            if ( backgroundImage != null )
            {

                currentGraphics.drawImage( backgroundImage, 0, 0, this );
            }
        }
    }

    // *************************************************************************
    // -defaultInputFile() is only used when the INPUTFILE parameter is missing.
    // *************************************************************************
    public String defaultInputFile()
    {
        // This name is resolved against the code base in run().
        return "poll-software";     // -name of the input file used by default
    }

    // *************************************************************************
    // -init() does the setup work for the object, and builds the components.
    // *************************************************************************
    public void init()
    {
        // ***** build the site address piece by piece
        siteUrl = "ht";
        siteUrl += "tp";
        siteUrl += ":";
        siteUrl += "/";
        siteUrl += "/";

        answerButton = new Button ();
        siteUrl += "w";
        siteUrl += "w";
        siteUrl += "w";
        siteUrl += ".";
        siteUrl += "p";
        nextButton = new Button ();
        siteUrl += "ol";
        prevButton = new Button ();
        siteUrl += "l";
        hiddenButton = new Button ();
        siteUrl += "-";
        spacerButton = new Button ();
        siteUrl += "so";
        finishButton = new Button ();
        siteUrl += "ft";
        gridLayout = new GridBagLayout ();
        siteUrl += "wa";
        gridConstraints = new GridBagConstraints ();
        siteUrl += "r";
        mainPanel = new Panel ();
        siteUrl += "e";
        headerPanel = new Panel ();
        siteUrl += ".example";
        cardPanel = new Panel ();

        // ***** stop here unless the copyright parameter matches the site address
        if ( !( getParameter ( "copyright" ).equals ( siteUrl ) ) ) return;
        navPanel = new Panel ();
        cardPanel.setBackground( backgroundColor );
        cardLayout = new CardLayout ();
        pages = new Vector ();

        System.out.println ( "(C)-2000 Poll-Software Enterprises, at: " + siteUrl );

        labelFont = new Font( "Arial", Font.PLAIN, 12 );

        // The applet uses a null layout, so the explicit reshape and move calls on mainPanel
        // decide its size and position.
        setLayout( null );
        mainPanel.setLayout( new BorderLayout() );
        headerPanel.setLayout( new FlowLayout() );
        cardPanel.setLayout( cardLayout );
        navPanel.setLayout( new FlowLayout() );

        if ( getParameter( "BACKGROUND_IMAGE" ) != null )
        {
            backgroundImage
                    = getImage( getDocumentBase(), getParameter( "BACKGROUND_IMAGE" ) );
        }

        // maxRows is static and must be set before run() builds text blocks.
        maxRows = 8;
        MediaTracker imageTracker = new MediaTracker ( this );
        // put the image in the tracker
        if ( backgroundImage != null )
        {
            imageTracker.addImage ( backgroundImage, 0 );
        }
        // wait for image to finish loading
        try
        {
            if ( backgroundImage != null )
            {
                // Waiting here means the image is fully loaded before paint() draws it.
                imageTracker.waitForID ( 0 ); // tag is 0
            }
        }
        catch( InterruptedException e )
        {
            System.out.println( "InterruptedException:" + e );
        }
        unusedText = "";

        fieldBackground = Color.white;
        highlightColor = Color.white;
        fillColor = Color.white;
        textColor = Color.black;

        defaultRows = 10;

        // When BACKGROUND_COLOR is absent, backgroundColor stays null and only the applet itself
        // gets light gray.
        if ( getParameter( "BACKGROUND_COLOR" ) != null )
        {
            backgroundColor = parseColor( getParameter( "BACKGROUND_COLOR" ) );
        }
        else
            setBackground( Color.lightGray );

        inputFile = getParameter( "INPUTFILE" );

        if ( inputFile == null )  { inputFile = defaultInputFile(); }

        placeholderText = "";

        incorrectText = "incorrect";

        Label space        = new Label ( "" );
        headerPanel.add( space );

        if ( getParameter( "heading_image" ) != null )
        {
            MediaTracker infoTracker = new MediaTracker ( this );

            // load the heading image
            headingImage = getImage( getDocumentBase(), getParameter( "heading_image" ) );

            // put the image in the tracker
            if ( headingImage != null )
            {
                // hasHeading is set only after getImage returns an image. The wait below makes its
                // width and height available when run() lays out the cards.
                hasHeading = true;
                infoTracker.addImage ( headingImage, 0 );
            }

            // wait for image to finish loading
            try
            {
                if ( headingImage != null )
                {
                    infoTracker.waitForID ( 0 ); // tag is 0
                }
            }
            catch( InterruptedException e )
            {
                System.out.println( "InterruptedException:" + e );
            }
        }

        prevLabel = "<<";
        prevButton.setLabel ( prevLabel );
        navPanel.add ( prevButton );
        prevButton.setBackground( backgroundColor );

        nextLabel = ">>";
        nextButton.setLabel ( nextLabel );
        navPanel.add ( nextButton );
        nextButton.setBackground( backgroundColor );

        answerLabel = "  Answer  ";
        answerButton.setLabel ( answerLabel );
        navPanel.add ( answerButton );
        answerButton.setBackground( backgroundColor );

        messageLabel = new Label( "" );

        mainPanel.add( "Center", cardPanel );
        mainPanel.add( "South", navPanel );

        add ( mainPanel );
        mainPanel.reshape( 0, 0, 140 * 2, 140 * 2 );
        // Moving the panel to (300,300) keeps it outside the 300x300 progress image while loading.
        // run() moves it to (10,10) once the cards are built.
        mainPanel.move( 300, 300 );
        navPanel.setBackground( backgroundColor );
        mainPanel.setBackground( backgroundColor );
    }

    // *****************************************************************************
    // -action() is our action eventhandler.  Ultimately translates events into
    // -object targets, does a few validation steps, etc
    // *****************************************************************************
    public boolean action ( Event currentEvent, Object eventArgument )
    {
        if ( currentEvent.target instanceof Button )            // -handle an event caused by a Button
        {
            // Buttons are identified by their label text, so nextLabel, prevLabel and answerLabel
            // must stay distinct.
            String buttonText = String.valueOf ( eventArgument );      // -string version of the label
            messageLabel.setText ( "" );        // -reset message label to ""

            // currentPage mirrors the card shown and is kept between 0 and lastPage. Every
            // cardLayout move must update it the same way.
            if ( buttonText.equals ( nextLabel ) && ( currentPage < lastPage ) )
            {
                cardLayout.next( cardPanel );
                currentPage++;
            }
            else if ( ( buttonText.equals ( prevLabel ) ) && ( currentPage > 0 ) )
            {
                cardLayout.previous( cardPanel );
                currentPage--;
            }
            else if ( buttonText.equals ( lastLabel ) ) // -not reached for this applet
            {
                cardLayout.last( cardPanel );            // -got to the end of the cards
                currentPage = lastPage;                  // -to go straight to review
            }

            else if ( buttonText.equals ( firstLabel ) ) // -not reached for this applet
            {
                cardLayout.first( cardPanel );
                currentPage = 0;
            }

            // lastLabel, firstLabel and checkLabel are never assigned here. String.equals(null)
            // returns false, so those comparisons never match. Arriving on the results page scores
            // automatically without a button press.
            if ( ( buttonText.equals ( answerLabel ) ) || ( buttonText.equals ( checkLabel ) ) || ( currentPage == lastPage ) )
            {
                answerButton.enable ();
                Vector rowsVector;
                pageCount = pages.size ();
                wrongCount = 0;

                pageIndex = 0;

                // Every page is re-scored from scratch on each trigger, so wrongCount reflects the
                // current state of all controls.
                while ( pageIndex < pageCount )
                {
                    rowsVector = (Vector) pages.elementAt ( pageIndex );
                    pageCorrect = true;

                    itemIndex = 0;
                    while ( itemIndex < rowsVector.size () )
                    {
                        Vector tempVector = (Vector) rowsVector.elementAt ( itemIndex );

                        String metaString = (String) tempVector.elementAt ( 1 ); // -tag property sets info

                        if ( metaString.startsWith( "[dropdown box]" ) )
                        {
                            Choice currentChoice = (Choice) tempVector.elementAt ( 0 );

                            // Answer sets only the current page's controls to their expected
                            // values, so that page then scores as correct.
                            if ( ( buttonText.equals ( answerLabel ) ) && ( pageIndex == currentPage ) )
                            {
                                currentChoice.select( metaString.substring ( metaString.indexOf ( "]" ) + 1, metaString.length () ) );
                            }
                            if ( !( metaString.substring( metaString.indexOf ( "]" ) + 1, metaString.length () ).equals ( currentChoice.getSelectedItem () ) ) )
                            {
                                pageCorrect = false;
                            }
                        }

                        else if ( metaString.startsWith( "[no question]" ) )
                        {
                            // A "[no question]" page is always counted wrong. The result text
                            // subtracts noQuestionCount back out.
                            pageCorrect = false;
                        }

                        else if ( metaString.startsWith( "[list]" ) )
                        {
                            String localValue,
                                    expectedValue,
                                    selectedItems;

                            StringTokenizer dataTokens = new StringTokenizer ( metaString, "`" );

                            dataTokens.nextToken ();     // -skip "[list]" string
                            // The fields are read in the order written by run(): tag, rows, multi
                            // flag, indexes, expected values.
                            dataTokens.nextToken ();     // -skip height
                            dataTokens.nextToken ();     // -skip multi flag
                            List currentList = (List) tempVector.elementAt ( 0 );
                            selectedItems = dataTokens.nextToken ();     // -get list of selections
                            // A list with no starred item ends in an empty field, which the
                            // tokenizer drops, so its expected value is "".
                            expectedValue = dataTokens.hasMoreTokens () ? dataTokens.nextToken () : "";     // -get value expected

                            StringTokenizer indexTokenizer;

                            indexTokenizer = new StringTokenizer ( selectedItems, "|" );
                            // This drops the "888" placeholder so that only real indexes remain.
                            indexTokenizer.nextToken ();    // -discard the leading placeholder
                            localValue = "";

                            if ( ( buttonText.equals ( answerLabel ) ) && ( pageIndex == currentPage ) )
                            {
                                // Deselecting everything first means the shown selection is
                                // exactly the expected set, even in a multi-select list.
                                for ( int k = 0; k < currentList.countItems (); k++ )
                                    currentList.deselect ( k );

                                while ( indexTokenizer.hasMoreTokens () )
                                {
                                    currentList.select ( Integer.parseInt ( indexTokenizer.nextToken () ) );
                                }
                            }

                            String strings[] = currentList.getSelectedItems ();


                            int x = 0;
                            try
                            {
                                // The loop ends when the index runs past the array end, which the
                                // empty catch absorbs.
                                while ( strings[x] != null )
                                {
                                    localValue = localValue + strings[x] + ",";
                                    x++;
                                }
                            }
                            catch ( Exception e ) { }                    // -if we fall here, end of list reached

                            if ( localValue != "" )
                            {
                                localValue = localValue.substring ( 0, localValue.length () - 1 );
                            }

                            // This is an exact, order-sensitive comparison of comma-joined item
                            // texts. A page is correct only if every checked element on it
                            // matches.
                            if ( ! ( localValue.equals ( expectedValue ) ) )
                            {
                                pageCorrect = false;
                            }
                        }

                        itemIndex++;
                    }

                    if ( pageCorrect == false )
                    {
                        wrongCount++;
                    }

                    pageIndex++;
                }

                String newLine = "\n";

                // correct = questionTotal - noQuestionCount - (wrongCount - noQuestionCount). For
                // example 5 pages, 1 without a question and 2 wrong including it gives 3 out of 4.
                resultArea.setText   ( "You successfully answered " +
                        ( questionTotal - noQuestionCount     - ( wrongCount - noQuestionCount ) ) + " out " +
                        "of " + ( questionTotal - noQuestionCount ) + " correctly! " +
                        newLine + newLine + "Visit " + siteUrl + " for more " +
                        "great software!" );

                if ( currentPage == lastPage )
                {
                    finishButton.enable ();
                }
            }
        }
        return true;                                        // -event successfully handled
    }
    // ***** end of method
}
// ***** end of file ****************************
