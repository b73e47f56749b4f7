// Plain stand-in for the Bigo ad SDK's splash animations: the flag that keeps them looping.
package sg.bigo.ads.ad.splash;

final class SplashAnimations {
    static Boolean animatorEnabled = false;
}
