package com.dalnotix.android.s9ml.vocabulary.mathml2;

import com.dalnotix.android.s9ml.Tag;

/** The MathML root element; an equation is kept as its markup. */
public class MmlMath {

    public static final Tag qname = new Tag("math").acceptXmlAsText();
}
