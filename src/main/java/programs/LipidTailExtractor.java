package programs;

import java.io.IOException;

public class LipidTailExtractor {
    public static void main(String[] args) throws IOException {
        throw new Error("Unresolved compilation problem: \n\tThe method getAtomIndex() is undefined for the type Atom\n");
    }
}
