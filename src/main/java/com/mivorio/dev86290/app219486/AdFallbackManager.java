/*
 * Keeps one static slot per ad network type, shared by every instance, and passes activity
 * destroy, pause and resume on to each network that has been created, in one fixed order. As an
 * AdFallbackCallback it also walks a fallback sequence. onShow restarts it, and each onAttach with
 * a real ad view advances one step and looks for a network for the new position. A network it
 * finds is marked as a fallback that reports to this object, and the ad view is swapped through
 * ViewReplacer for the network's layout before the network is asked to show an ad. Because the
 * state is static, every instance shares the same fallback position and network objects.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackCallback {
    /**
     * A compile-time constant; onAttach picks a fallback network only when it is true.
     */
    private static final boolean testMode = false;
    private static final boolean verboseLogging = false;
    /**
     * Each network slot stays null until created, and every lifecycle method skips null slots.
     * Within this class only leadBoltAd is ever assigned, in onAttach.
     */
    private static SeventhAdNetwork seventhAdNetwork;
    private static FirstAdNetwork firstAdNetwork;
    private static FourthAdNetwork fourthAdNetwork;
    private static ThirteenthAdNetwork thirteenthAdNetwork;
    private static TwelfthAdNetwork twelfthAdNetwork;
    private static EighthAdNetwork eighthAdNetwork;
    private static boolean adsLoaded = false;
    /**
     * Current step in the fallback sequence: 0 after onShow, and one higher after each onAttach
     * that receives a non-null view.
     */
    private static int currentFallbackIndex = 0;
    private static FifthAdNetwork fifthAdNetwork;
    private static SecondAdNetwork secondAdNetwork;
    private static ThirdAdNetwork thirdAdNetwork;
    private static NinthAdNetwork ninthAdNetwork;
    private static EleventhAdNetwork eleventhAdNetwork;
    private static FourteenthAdNetwork fourteenthAdNetwork;
    private static NoFallbackAd noFallbackAd;
    private static LeadBoltAdNetwork leadBoltAd;
    /**
     * Evaluates to 9 either way, since max(0, 9) and max(1, 9) are both 9; onAttach stops
     * searching above it.
     */
    private static final int maxFallbackIndex = Math.max(testMode ? 1 : 0, 9);
    private static int firstAdNetworkIndex = -1;
    private static int secondAdNetworkIndex = -1;
    private static int thirdAdNetworkIndex = -1;
    private static int fourthAdNetworkIndex = -1;
    private static int fifthAdNetworkIndex = -1;
    private static int leadBoltIndex = 0;
    private static int seventhAdNetworkIndex = -1;
    private static int eighthAdNetworkIndex = -1;
    private static int ninthAdNetworkIndex = -1;
    private static int noFallbackAdIndex = -1;
    private static int eleventhAdNetworkIndex = -1;
    private static int twelfthAdNetworkIndex = -1;
    private static int thirteenthAdNetworkIndex = -1;
    private static int fourteenthAdNetworkIndex = -1;
    private static int firstAdNetworkFallbackIndex = -1;
    private static int secondAdNetworkFallbackIndex = -1;
    private static int thirdAdNetworkFallbackIndex = -1;
    private static int fourthAdNetworkFallbackIndex = -1;
    private static int fifthAdNetworkFallbackIndex = -1;
    /**
     * Compared with the search index in onAttach when testMode is true.
     */
    private static int leadBoltFallbackIndex = -1;
    private static int seventhAdNetworkFallbackIndex = -1;
    private static int eighthAdNetworkFallbackIndex = -1;
    private static int ninthAdNetworkFallbackIndex = -1;
    private static int noFallbackAdFallbackIndex = -1;
    private static int eleventhAdNetworkFallbackIndex = -1;
    private static int twelfthAdNetworkFallbackIndex = -1;
    private static int thirteenthAdNetworkFallbackIndex = -1;
    private static int fourteenthAdNetworkFallbackIndex = -1;

    /**
     * Destroys each created network for the activity; calling it before any network exists does
     * nothing. The order matches the pause and resume methods.
     */
    static void onActivityDestroy(Activity activity) {
        if (firstAdNetwork != null) {
            firstAdNetwork.destroy(activity);
        }
        if (secondAdNetwork != null) {
            secondAdNetwork.destroy(activity);
        }
        if (thirdAdNetwork != null) {
            thirdAdNetwork.destroy(activity);
        }
        if (fourthAdNetwork != null) {
            fourthAdNetwork.destroy(activity);
        }
        if (fifthAdNetwork != null) {
            fifthAdNetwork.destroy(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.destroy(activity);
        }
        if (seventhAdNetwork != null) {
            seventhAdNetwork.destroy(activity);
        }
        if (eighthAdNetwork != null) {
            eighthAdNetwork.destroy(activity);
        }
        if (ninthAdNetwork != null) {
            ninthAdNetwork.destroy(activity);
        }
        if (noFallbackAd != null) {
            noFallbackAd.destroy(activity);
        }
        if (eleventhAdNetwork != null) {
            eleventhAdNetwork.destroy(activity);
        }
        if (twelfthAdNetwork != null) {
            twelfthAdNetwork.destroy(activity);
        }
        if (thirteenthAdNetwork != null) {
            thirteenthAdNetwork.destroy(activity);
        }
        if (fourteenthAdNetwork != null) {
            fourteenthAdNetwork.destroy(activity);
        }
    }

    /**
     * Passes the activity pause on to each created network, in the same order as
     * onActivityDestroy.
     */
    static void onActivityPause(Activity activity) {
        if (firstAdNetwork != null) {
            firstAdNetwork.pause(activity);
        }
        if (secondAdNetwork != null) {
            secondAdNetwork.pause(activity);
        }
        if (thirdAdNetwork != null) {
            thirdAdNetwork.pause(activity);
        }
        if (fourthAdNetwork != null) {
            fourthAdNetwork.pause(activity);
        }
        if (fifthAdNetwork != null) {
            fifthAdNetwork.pause(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.pause(activity);
        }
        if (seventhAdNetwork != null) {
            seventhAdNetwork.pause(activity);
        }
        if (eighthAdNetwork != null) {
            eighthAdNetwork.pause(activity);
        }
        if (ninthAdNetwork != null) {
            ninthAdNetwork.pause(activity);
        }
        if (noFallbackAd != null) {
            noFallbackAd.pause(activity);
        }
        if (eleventhAdNetwork != null) {
            eleventhAdNetwork.pause(activity);
        }
        if (twelfthAdNetwork != null) {
            twelfthAdNetwork.pause(activity);
        }
        if (thirteenthAdNetwork != null) {
            thirteenthAdNetwork.pause(activity);
        }
        if (fourteenthAdNetwork != null) {
            fourteenthAdNetwork.pause(activity);
        }
    }

    /**
     * Counterpart of onActivityPause, reaching the same networks in the same order.
     */
    static void onActivityResume(Activity activity) {
        if (firstAdNetwork != null) {
            firstAdNetwork.resume(activity);
        }
        if (secondAdNetwork != null) {
            secondAdNetwork.resume(activity);
        }
        if (thirdAdNetwork != null) {
            thirdAdNetwork.resume(activity);
        }
        if (fourthAdNetwork != null) {
            fourthAdNetwork.resume(activity);
        }
        if (fifthAdNetwork != null) {
            fifthAdNetwork.resume(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.resume(activity);
        }
        if (seventhAdNetwork != null) {
            seventhAdNetwork.resume(activity);
        }
        if (eighthAdNetwork != null) {
            eighthAdNetwork.resume(activity);
        }
        if (ninthAdNetwork != null) {
            ninthAdNetwork.resume(activity);
        }
        if (noFallbackAd != null) {
            noFallbackAd.resume(activity);
        }
        if (eleventhAdNetwork != null) {
            eleventhAdNetwork.resume(activity);
        }
        if (twelfthAdNetwork != null) {
            twelfthAdNetwork.resume(activity);
        }
        if (thirteenthAdNetwork != null) {
            thirteenthAdNetwork.resume(activity);
        }
        if (fourteenthAdNetwork != null) {
            fourteenthAdNetwork.resume(activity);
        }
    }

    static void onInit() {
    }

    static void releaseAdCaches() {
        if (firstAdNetwork != null) {
            FirstAdNetwork network = firstAdNetwork;
        }
        if (secondAdNetwork != null) {
            SecondAdNetwork network = secondAdNetwork;
        }
        if (thirdAdNetwork != null) {
            ThirdAdNetwork network = thirdAdNetwork;
        }
        if (fourthAdNetwork != null) {
            FourthAdNetwork network = fourthAdNetwork;
        }
        if (fifthAdNetwork != null) {
            FifthAdNetwork network = fifthAdNetwork;
        }
        if (leadBoltAd != null) {
            LeadBoltAdNetwork network = leadBoltAd;
        }
        if (seventhAdNetwork != null) {
            SeventhAdNetwork network = seventhAdNetwork;
        }
        if (eighthAdNetwork != null) {
            EighthAdNetwork network = eighthAdNetwork;
        }
        if (ninthAdNetwork != null) {
            NinthAdNetwork network = ninthAdNetwork;
        }
        if (noFallbackAd != null) {
            NoFallbackAd network = noFallbackAd;
        }
        if (eleventhAdNetwork != null) {
            EleventhAdNetwork network = eleventhAdNetwork;
        }
        if (twelfthAdNetwork != null) {
            TwelfthAdNetwork network = twelfthAdNetwork;
        }
        if (thirteenthAdNetwork != null) {
            ThirteenthAdNetwork network = thirteenthAdNetwork;
        }
        if (fourteenthAdNetwork != null) {
            FourteenthAdNetwork network = fourteenthAdNetwork;
        }
    }

    static void releaseAdViews() {
        if (firstAdNetwork != null) {
            FirstAdNetwork network = firstAdNetwork;
        }
        if (secondAdNetwork != null) {
            SecondAdNetwork network = secondAdNetwork;
        }
        if (thirdAdNetwork != null) {
            ThirdAdNetwork network = thirdAdNetwork;
        }
        if (fourthAdNetwork != null) {
            FourthAdNetwork network = fourthAdNetwork;
        }
        if (fifthAdNetwork != null) {
            FifthAdNetwork network = fifthAdNetwork;
        }
        if (leadBoltAd != null) {
            LeadBoltAdNetwork network = leadBoltAd;
        }
        if (seventhAdNetwork != null) {
            SeventhAdNetwork network = seventhAdNetwork;
        }
        if (eighthAdNetwork != null) {
            EighthAdNetwork network = eighthAdNetwork;
        }
        if (ninthAdNetwork != null) {
            NinthAdNetwork network = ninthAdNetwork;
        }
        if (noFallbackAd != null) {
            NoFallbackAd network = noFallbackAd;
        }
        if (eleventhAdNetwork != null) {
            EleventhAdNetwork network = eleventhAdNetwork;
        }
        if (twelfthAdNetwork != null) {
            TwelfthAdNetwork network = twelfthAdNetwork;
        }
        if (thirteenthAdNetwork != null) {
            ThirteenthAdNetwork network = thirteenthAdNetwork;
        }
        if (fourteenthAdNetwork != null) {
            FourteenthAdNetwork network = fourteenthAdNetwork;
        }
    }

    @Override
    public final void onShow() {
        // The next onAttach then searches from step 1.
        currentFallbackIndex = 0;
    }

    /**
     * A null adView returns at once and leaves the fallback position unchanged.
     */
    @Override
    public final void onAttach(Activity activity, View adView) {
        if (adView != null) {
            // The step is advanced and stored before the search. Later increments of the local
            // index are not written back, so after onShow successive calls start at 1, 2, 3 and so
            // on, whatever the search found.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            AdNetwork fallbackNetwork;
            while (true) {
                // Once the search passes 9 there is no fallback, and the ad view is left in place.
                if (index > maxFallbackIndex) {
                    fallbackNetwork = null;
                    break;
                }
                // LeadBolt is the only fallback candidate: fallback index -1, test mode only
                if (!testMode || index != leadBoltFallbackIndex) {
                    index++;
                    continue;
                }
                // Created on first selection and then reused, so the lifecycle methods reach it
                // through its static slot.
                if (leadBoltAd == null) {
                    leadBoltAd = new LeadBoltAdNetwork();
                }
                fallbackNetwork = leadBoltAd;
                break;
            }
            if (fallbackNetwork != null) {
                // Set before the view swap and showAd, so the network already has this callback
                // and its fallback flag when it starts showing.
                fallbackNetwork.callback = this;
                fallbackNetwork.isFallback = true;
            }
            if (fallbackNetwork != null) {
                // ViewReplacer receives the old view and the network's layout id; a null result
                // means showAd is not called, and the boolean showAd returns is ignored.
                View replacementView = ViewReplacer.replaceView(adView, fallbackNetwork.getLayoutId());
                if (replacementView != null) {
                    fallbackNetwork.showAd(activity, replacementView);
                }
            }
        }
    }
}
