/*
 * Serializable holder for a single NewReview carried in the resObj field of a response.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

public class NewReviewObj implements Serializable {

    private NewReview resObj;

    public NewReview getResObj() {
        return resObj;
    }

    public void setResObj(NewReview resObj) {
        this.resObj = resObj;
    }

}
