/*
 * Carries a list of banners that starts empty rather than null, before any are filled in.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerResponse extends BaseResponse {
    public List<Banner> banners=new ArrayList<>();
}
