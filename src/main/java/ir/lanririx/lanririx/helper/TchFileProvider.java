package ir.lanririx.lanririx.helper;

public class TchFileProvider extends b.g.e.b_2 {
}
