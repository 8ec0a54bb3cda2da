/* Stand-in for the chemistry toolkit's chemical terms function description (see README, "Stand-ins"). */
package beldetia.jep;

import beldetia.nfunk.jep.ParseException;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * One chemical terms function: its help text, how many arguments it takes and what it computes.
 */
public class CTFunctionData {

    /**
     * Computes a function's value from the molecule and the evaluated arguments.
     */
    interface Body {
        Object apply(IAtomContainer mol, Object[] args) throws ParseException;
    }

    private final String parameters;
    final int minArgs;
    final int maxArgs;
    final Body body;

    CTFunctionData(String parameters, int minArgs, int maxArgs, Body body) {
        this.parameters = parameters;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.body = body;
    }

    /**
     * The help text: the call form and what it answers.
     */
    public String getParameters() {
        return parameters;
    }
}
