/*
 * Mirrors the nested JSON answer of the pairing-code mutation through the Data,
 * GeneratePairingCodes and Code classes, which offer only getters. To read a code, walk
 * getData().getGeneratePairingCodes().getCodes() and check each level for null, because no field
 * is initialised and a level missing from the answer stays null.
 */
package com.galsaza.action.lpmslib.soundtrack.bean;

import java.io.Serializable;
import java.util.List;

/** The Soundtrack partner API's answer to SoundtrackPostBody: data.generatePairingCodes.codes[].pairingCode. */
public class SoundtrackPostResult implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private GeneratePairingCodes generatePairingCodes;

        public GeneratePairingCodes getGeneratePairingCodes() {
            return generatePairingCodes;
        }
    }

    public static class GeneratePairingCodes implements Serializable {
        private List<Code> codes;

        public List<Code> getCodes() {
            return codes;
        }
    }

    public static class Code implements Serializable {
        private String pairingCode;

        public String getPairingCode() {
            return pairingCode;
        }
    }
}
