package com.renvozo.library.camera.component.ar.makeup;

import com.renvozo.makeup.parse.MakeupData;

/**
 * Stand-in for the maker's AR SDK: the makeup part that holds no effect (no configuration file,
 * no resources). Sent to a makeup renderer so that it drops what it drew before.
 */
public class EmptyMakeupData extends MakeupData {

    private EmptyMakeupData() {
        super(null, null);
    }

    public static MakeupData create() {
        return new EmptyMakeupData();
    }
}
