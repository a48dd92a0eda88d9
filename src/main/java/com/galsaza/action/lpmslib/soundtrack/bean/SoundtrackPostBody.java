package com.galsaza.action.lpmslib.soundtrack.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The request body SoundtrackManager posts to the Soundtrack partner API: the GraphQL mutation
 * that generates a pairing code for one device, with the device's label, hardware ids and
 * description as the mutation's input.
 */
public class SoundtrackPostBody implements Serializable {
    private String query = "mutation($input: GeneratePairingCodesInput!) { generatePairingCodes(input: $input) { codes { pairingCode } } }";
    private Variables variables = new Variables();

    public void setLabel(String label) {
        variables.input.label = label;
    }

    public String getLabel() {
        return variables.input.label;
    }

    public void setHardwareIds(List<String> hardwareIds) {
        variables.input.hardwareIds = hardwareIds;
    }

    public List<String> getHardwareIds() {
        return variables.input.hardwareIds;
    }

    public void setDescription(String description) {
        variables.input.description = description;
    }

    public String getDescription() {
        return variables.input.description;
    }

    public static class Variables implements Serializable {
        private Input input = new Input();
    }

    public static class Input implements Serializable {
        private String label;
        private List<String> hardwareIds = new ArrayList<>();
        private String description;
    }
}
