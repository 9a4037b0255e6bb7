// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): creates a Holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH extends Holder> {
    VH createHolder();
}
