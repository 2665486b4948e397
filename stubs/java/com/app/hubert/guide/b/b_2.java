// Stand-in for the guide library's guide listener: a(controller) when the guide is removed,
// b(controller) when it is shown.
package com.app.hubert.guide.b;

public interface b_2 {
    void a(com.app.hubert.guide.a.b_2 controller);

    void b(com.app.hubert.guide.a.b_2 controller);
}
