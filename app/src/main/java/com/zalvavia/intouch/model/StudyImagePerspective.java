package com.zalvavia.intouch.model;

import java.io.Serializable;

/**
 * One perspective of a study area to photograph, as the settings call lists them.
 */
public class StudyImagePerspective implements Serializable {
    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
